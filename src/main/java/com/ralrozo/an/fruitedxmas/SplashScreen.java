/*
 * Draws the splash frame while ResourceLoader works on its own thread: the app name, then a
 * loading line and bar that read the loader's volatile progress as it moves 0, 40, 80, 100.
 */
package com.ralrozo.an.fruitedxmas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** The app name and the loading progress on a plain colour. */
public class SplashScreen {

	private final String title;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SplashScreen(Context context) {
		title = context.getString(R.string.app_name);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void draw(Canvas canvas) {
		float w = canvas.getWidth(), h = canvas.getHeight();
		canvas.drawColor(0xFF1B5E20);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(w / 12);
		canvas.drawText(title, w / 2, h * 0.4f, paint);
		paint.setTextSize(w / 20);
		canvas.drawText("Loading " + ResourceLoader.progress + "%", w / 2, h * 0.55f, paint);
		// The bar runs from 20% to 80% of the width; at 40 percent on a 320-wide canvas its right
		// edge is 320 × (0.2 + 0.24) = 140.8.
		canvas.drawRect(w * 0.2f, h * 0.6f, w * (0.2f + 0.6f * ResourceLoader.progress / 100), h * 0.62f, paint);
	}
}
