package com.ralrozo.an.fruitedxmas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * An image button drawn on the game's canvas. Type 0 is a push button whose id is its drawable;
 * type 1 is a toggle with id 0..3 whose image comes from setImage. It fires on a touch down
 * only while active; a touch up releases it whether or not it is active.
 */
public class Button {

	private final Context context;
	private final int buttonId, type;
	private final Rect bounds = new Rect();
	private Bitmap image;
	private boolean active, checked, pressed;
	private ButtonListener buttonListener;
	private ToggleListener toggleListener;
	private static final Paint pressedPaint = new Paint();
	static {
		pressedPaint.setColorFilter(new LightingColorFilter(0xFF999999, 0));
	}

	public Button(Context context, int id, int type) {
		this.context = context;
		this.buttonId = id;
		this.type = type;
		if (type == 0) setImage(id);
	}

	public void setBounds(int x, int y, int w, int h) {
		bounds.set(x, y, x + w, y + h);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setImage(int resId) {
		image = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public int getButtonId() {
		return buttonId;
	}

	public void setButtonListener(ButtonListener listener) {
		buttonListener = listener;
	}

	public void setToggleListener(ToggleListener listener) {
		toggleListener = listener;
	}

	public void draw(Canvas canvas) {
		if (image != null) canvas.drawBitmap(image, null, bounds, pressed ? pressedPaint : null);
	}

	/** type 4 is a touch down, type 3 a touch up. */
	public void handleTouch(int x, int y, int touchType) {
		if (touchType == 3) {
			pressed = false;
		} else if (active && touchType == 4 && bounds.contains(x, y)) {
			pressed = true;
			if (type == 1) {
				checked = !checked;
				toggleListener.onToggleChanged(this, checked);
			} else {
				buttonListener.onButtonPressed(this);
			}
		}
	}
}
