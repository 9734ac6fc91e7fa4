/*
 * Paints the menu screens of screen 0 according to a numeric state: a coloured background and a
 * title bar, plus, for some states, the screen picker, a scrolled help or about image, or a
 * high-score table. All drawing goes through the static imageRenderer in 320x480 units. Static
 * fields carry the scroll positions and the table choice from frame to frame.
 */
package com.ralrozo.an.fruitedxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The menu screens of screen 0: each state's plain background and title, the screen picker,
 * the help and about pages and the high-score tables. GameView draws the buttons over them.
 */
public class GameState {

	private static int state;
	static Renderer imageRenderer;
	/**
	 * The about page starts at y 308 and scrolls up. A scrollVelocity of -1 means the help page is
	 * not gliding.
	 */
	static float aboutScrollY = 308, helpScrollY, scrollVelocity = -1;
	static int scrollDirection;
	/**
	 * showRetry is set when an online load fails.
	 */
	static boolean scrollPaused, showLocalScores = true, showRetry;

	Bitmap helpBitmap;
	float pulseSize = 44;
	boolean pulseShrinking;

	private static final String[] categoryNames = { "Classic", "Score Panic", "Time Attack 5 min",
			"Time Attack 10 min", "Time Attack 30 min" };

	static int getState() {
		return state;
	}

	static void setState(int newState) {
		state = newState;
	}

	public void draw(Canvas canvas) {
		Renderer r = imageRenderer;
		r.drawRect(0, 0, 320, 480, state == 0 ? 0xFF1B5E20 : 0xFF0D3B66, true);
		switch (state) {
		case 0:
			r.drawText(r.view.getResources().getString(R.string.app_name), 160, 44, 24, 0xFFFFFFFF);
			r.drawImage(R.drawable.btn_taptoshare, 274, 114, 40, 70);
			break;
		case 1:
			title("Game mode");
			break;
		case 10:
			title("Time attack");
			break;
		case 101:
			title("Select screen");
			for (int i = 0; i < GameLogic.backgrounds.length; i++) {
				// The screens form a 3x3 grid with column i % 3 and row i / 3, so i 4 sits at
				// (120, 222).
				float x = new int[] { 15, 120, 220 }[i % 3], y = new int[] { 100, 222, 322 }[i / 3];
				r.drawImage(GameLogic.backgrounds[i], x, y, 85, 75);
				// The outline sits 4 units outside the thumbnail on every side.
				if (i == GameView.getSelectedLevel()) r.drawRect(x - 4, y - 4, 93, 83, 0xFFFFEB3B, false);
			}
			break;
		case 2:
			title("Settings");
			break;
		case 3:
		case 32:
		case 503:
			title("High scores");
			break;
		case 30:
		case 31:
		case 320:
		case 321:
		case 323:
			title(categoryNames[GameActivity.highscoreCategory]);
			r.drawImage(R.drawable.myphone_tab_fr2, 25, 120, 136, 30);
			r.drawImage(R.drawable.onlinetab_fr2, 161, 120, 136, 30);
			r.drawRect(showLocalScores ? 25 : 161, 120, 136, 30, 0xFFFFEB3B, false);
			drawTable();
			break;
		case 50:
			title("Help");
			break;
		case 501:
		case 502:
			drawHelpPage();
			break;
		case 51:
			// The page moves 0.04 units per ms (40 per second) and wraps from -420 back to 308.
			// The title is drawn afterwards, so the page passes behind it.
			if (!scrollPaused) aboutScrollY -= 0.04f * GameView.getFrameDeltaTime();
			if (aboutScrollY < -420) aboutScrollY = 308;
			drawPage(aboutScrollY);
			title("About");
			break;
		default:
			break;
		}
	}

	private void title(String text) {
		imageRenderer.drawRect(0, 0, 320, 64, 0xFF0B2545, true);
		imageRenderer.drawText(text, 160, 44, 24, 0xFFFFFFFF);
	}

	private float pageHeight() {
		// Scales the height to keep the aspect ratio at a width of 320, so a 640x1600 bitmap
		// becomes 800 units tall.
		return helpBitmap == null ? 0 : 320f * helpBitmap.getHeight() / helpBitmap.getWidth();
	}

	private void drawPage(float y) {
		if (helpBitmap != null) imageRenderer.drawBitmap(helpBitmap, 0, y, 320, pageHeight());
	}

	/** The page under the title glides after a release, slows to a stop and stays in its bounds. */
	private void drawHelpPage() {
		// Movement is scaled to 16 ms frames, and speed drops by 0.15 per frame down to a stop at
		// 0. With velocity 3 and a 32 ms frame the page moves 6 and the speed falls to 2.7.
		if (scrollVelocity != -1 && scrollVelocity != 0) {
			float frames = GameView.getFrameDeltaTime() / 16f, speed = Math.abs(scrollVelocity) - 0.15f * frames;
			helpScrollY += scrollVelocity * frames;
			scrollVelocity = speed <= 0 ? 0 : Math.copySign(speed, scrollVelocity);
		}
		// The page shows between the title (y 64) and the back button (y 390).
		helpScrollY = Math.max(Math.min(0, 390 - 64 - pageHeight()), Math.min(0, helpScrollY));
		drawPage(64 + helpScrollY);
		// The title is drawn last so that it covers the page scrolled under it.
		title(state == 501 ? "Game modes" : "Game play");
	}

	private void drawTable() {
		String[] rows = showLocalScores ? GameActivity.localScores[GameActivity.highscoreCategory] : GameActivity.onlineScores;
		float top = showLocalScores ? 180 : 200;
		// Only the online table is ever null here: while it loads, or after a failed load.
		if (rows == null) {
			String message = GameActivity.onlineLoading ? "Loading..." : "Could not load the scores";
			imageRenderer.drawText(message, 160, top + 40, 16, 0xFFFFFFFF);
			return;
		}
		if (rows.length == 0) imageRenderer.drawText("No scores yet", 160, top + 40, 16, 0xFFFFFFFF);
		for (int i = 0; i < rows.length; i++) {
			// local rows are "score,date", online rows "name\tscore"
			String[] cells = rows[i].split(showLocalScores ? "," : "\t");
			float y = top + 14 + i * 15;
			// The rank counts on from earlier pages, so page 1 row 0 is rank 11.
			imageRenderer.drawText(String.valueOf(GameActivity.highscorePage * 10 + i + 1), 40, y, 13, 0xFFFFEB3B);
			// The score goes at x 230 and the date or name at 130. The indices swap because local
			// and online rows order their fields differently.
			imageRenderer.drawText(cells[showLocalScores ? 0 : 1], 230, y, 13, 0xFFFFFFFF);
			imageRenderer.drawText(cells[showLocalScores ? 1 : 0], 130, y, 13, 0xFFFFFFFF);
		}
	}
}
