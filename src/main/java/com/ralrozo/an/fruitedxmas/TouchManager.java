package com.ralrozo.an.fruitedxmas;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * The saved-game prompt over the mode picker: "You have a saved game", Continue or New game.
 * It gets every touch and, like the buttons, answers a touch down.
 */
public class TouchManager {

	/** The prompt; open for the mode in mode. */
	static class Popup {
		boolean open;
		int mode;

		boolean isOpen() {
			return open;
		}
	}

	static boolean popupShown, dialogShown;
	static final Popup popup = new Popup();
	private static int width = 320, height = 480;

	static void init(Canvas canvas, Context context, int w, int h, Renderer renderer) {
		width = w;
		height = h;
	}

	static void showPopup(int mode) {
		popup.mode = mode;
		popup.open = popupShown = true;
	}

	static void handleTouch(MotionEvent event) {
		if (!popup.isOpen() || event.getAction() != MotionEvent.ACTION_DOWN) return;
		float x = event.getX() * 320 / width, y = event.getY() * 480 / height;
		if (y < 250 || y > 300) return;
		boolean continueGame = x >= 40 && x <= 150, newGame = x >= 170 && x <= 280;
		if (!continueGame && !newGame) return;
		popup.open = popupShown = false;
		if (newGame) {
			GameActivity.clearSavedGame(popup.mode);
			// Time attack starts from the minute picker, as it does without a saved game.
			if (popup.mode == 12) {
				GameState.setState(10);
				return;
			}
		}
		GameLogic.setGameMode(popup.mode);
		GameLogic.setNewGame(newGame);
		GameView.setScreenState(1);
		GameLogic.setState(1);
	}

	static void draw(int state, Canvas canvas, Renderer renderer) {
		if (!popup.isOpen()) return;
		renderer.drawRect(20, 160, 280, 160, 0xF0263238, true);
		renderer.drawText("You have a saved game", 160, 210, 18, 0xFFFFFFFF);
		renderer.drawRect(40, 250, 110, 50, 0xFF2E7D32, true);
		renderer.drawText("Continue", 95, 282, 16, 0xFFFFFFFF);
		renderer.drawRect(170, 250, 110, 50, 0xFFC62828, true);
		renderer.drawText("New game", 225, 282, 16, 0xFFFFFFFF);
	}
}
