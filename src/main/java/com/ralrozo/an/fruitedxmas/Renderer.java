package com.ralrozo.an.fruitedxmas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;

/**
 * Draws in the 320x480 layout units of GameView, scaled to the view size, on the canvas of the
 * first frame (the surface hands back the same canvas each frame).
 */
public class Renderer {

	final GameView view;
	private Canvas canvas;
	private float scaleX = 1, scaleY = 1;
	private final HashMap<Integer, Bitmap> images = new HashMap<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public Renderer(GameView view) {
		this.view = view;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setViewSize(int w, int h, boolean sizeSet) {
		if (!sizeSet) {
			w = canvas.getWidth();
			h = canvas.getHeight();
		}
		scaleX = w / 320f;
		scaleY = h / 480f;
	}

	/** Draws a drawable, decoded once by id and kept with its alpha. */
	public void drawImage(int resId, float x, float y, float w, float h) {
		Bitmap image = images.get(resId);
		if (image == null) {
			image = BitmapFactory.decodeResource(view.getResources(), resId);
			images.put(resId, image);
		}
		drawBitmap(image, x, y, w, h);
	}

	public void drawBitmap(Bitmap bitmap, float x, float y, float w, float h) {
		if (bitmap == null || bitmap.isRecycled()) return;
		rect.set(x * scaleX, y * scaleY, (x + w) * scaleX, (y + h) * scaleY);
		canvas.drawBitmap(bitmap, null, rect, null);
	}

	/** A filled rect, or its outline 3 units wide when filled is false. */
	public void drawRect(float x, float y, float w, float h, int color, boolean filled) {
		paint.setColor(color);
		paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(3 * scaleX);
		rect.set(x * scaleX, y * scaleY, (x + w) * scaleX, (y + h) * scaleY);
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	/** Text in GameView.gameFont, centred on x, its baseline at y. */
	public void drawText(String text, float x, float y, float size, int color) {
		paint.setColor(color);
		paint.setTypeface(GameView.gameFont);
		paint.setTextSize(size * scaleY);
		canvas.drawText(text, x * scaleX, y * scaleY, paint);
	}
}
