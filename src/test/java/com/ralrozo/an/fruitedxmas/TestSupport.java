package com.ralrozo.an.fruitedxmas;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

/** What the tests share: the 320x480 screen of Play, a stop after each test, and looks at the frames. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public abstract class TestSupport {

	/** Play's surface that keeps what the last frame drew as bitmaps (Robolectric's legacy canvas). */
	static class FrameHolder extends Play.Holder {
		volatile String lastFrame = "";

		@Override
		public Canvas lockCanvas() {
			lastFrame = shadowOf(bitmap).getDescription();
			shadowOf(bitmap).setDescription("");
			return super.lockCanvas();
		}
	}

	static GameActivity start() {
		return Play.start(new FrameHolder());
	}

	/** Whether the last frame drew this drawable. */
	static boolean drewImage(String name) {
		return ((FrameHolder) Play.holder).lastFrame.contains("drawable/" + name + " ");
	}

	@After
	public void stopFrames() {
		if (Play.view != null && Play.view.renderThread != null) Play.stop();
		TouchManager.popup.open = TouchManager.popupShown = false;
	}

	/** Whether one of the last frames drew this text. */
	static boolean drew(String text) {
		synchronized (Play.holder) {
			ShadowCanvas canvas = shadowOf(Play.holder.canvas);
			for (int i = canvas.getTextHistoryCount() - 1; i >= Math.max(0, canvas.getTextHistoryCount() - 200); i--) {
				if (canvas.getDrawnTextEvent(i).text.contains(text)) return true;
			}
			return false;
		}
	}

	/** Taps the board cell in row r, column c. */
	static void tapCell(int r, int c) {
		Play.tap(c * GameLogic.CELL + 20, GameLogic.TOP + 20 + r * GameLogic.CELL);
	}

	/** A board with no line and no move: kind (c + 2r) % 6. */
	static void setPlainBoard() {
		for (int r = 0; r < GameLogic.SIZE; r++) for (int c = 0; c < GameLogic.SIZE; c++) GameLogic.board[r][c] = (c + 2 * r) % 6;
	}

	/** Changes the game between two frames (RenderThread draws under the holder's lock). */
	static void betweenFrames(Runnable change) {
		synchronized (Play.holder) {
			change.run();
		}
	}

	/** A plain board where swapping (4,0) and (5,0) clears a row, whose fall clears a column. */
	static void setChainBoard() {
		betweenFrames(() -> {
			setPlainBoard();
			GameLogic.board[4][0] = 0;
			GameLogic.board[4][1] = 4;
			GameLogic.random.setSeed(1);
		});
	}

	/** Lets the frames run until the fruits are still. */
	static void waitStill() {
		Play.idle(100);
		for (int i = 0; i < 100 && GameLogic.busy(); i++) Play.idle(50);
		Play.idle(100);
	}

	/** Lets the frames run until the level intro is over. */
	static void waitIntro() {
		for (int i = 0; i < 100 && !GameLogic.controlsVisible; i++) Play.idle(50);
	}

	/** In a game: Pause, then Main menu. */
	static void pauseToMainMenu() {
		Play.tap(40, 419);
		Play.tap(162, 324);
	}

	/** From the main menu: New game, then the mode button at y, then the level intro. */
	static void startGame(int modeY) {
		Play.tap(60, 110);
		Play.tap(160, modeY);
		waitIntro();
	}
}
