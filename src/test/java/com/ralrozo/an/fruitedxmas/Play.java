package com.ralrozo.an.fruitedxmas;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.ralrozo.an.scoreserver.ScoreServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The start: GameActivity under Robolectric, with this class doing the window system's part (one
 * Bitmap-backed 320x480 canvas handed to GameView's own RenderThread). Reads commands from
 * standard input: tap X Y, drag X1 Y1 X2 Y2, wait MS, shot FILE.png, state, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	/**
	 * The surface: the same canvas every frame, about 60 frames a second. Robolectric's clock,
	 * which GameView reads, moves on by each frame's 16 ms.
	 */
	static class Holder implements SurfaceHolder {
		final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);

		public Canvas lockCanvas() {
			pause(16);
			SystemClock.sleep(16);
			return canvas;
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas c) {}
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 480); }
		public Surface getSurface() { return null; }
	}

	static ScoreServer scoreServer;
	static GameView view;
	static Holder holder;
	static int toastsSeen;

	/** Starts the score-server stand-in on its port unless one is there already. */
	static void startScoreServer() {
		try {
			scoreServer = new ScoreServer(8093);
		} catch (IOException alreadyRunning) {
			// another one answers on the port
		}
	}

	/** Builds GameActivity; GameView draws nothing before its surface is created. */
	static GameActivity create(Holder surface) {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		holder = surface;
		return activity;
	}

	/** Builds GameActivity, starts GameView's frames and waits for the main menu. */
	static GameActivity start(Holder surface) {
		GameActivity activity = create(surface);
		view.surfaceCreated(holder);
		for (int i = 0; i < 500 && view.firstFrame; i++) idle(10);
		idle(100);
		return activity;
	}

	static void stop() {
		view.surfaceDestroyed(holder);
		try {
			view.renderThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs what the main looper has queued, lets the frames run for ms, and runs it again. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		pause(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(200);
	}

	/** A finger put down, moved in 10 steps and lifted. */
	static void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			idle(20);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(200);
	}

	static String state() {
		return "screen=" + GameView.getScreenState() + " menu=" + GameState.getState() + " game=" + GameLogic.getState()
				+ " mode=" + GameLogic.getGameMode() + " score=" + GameLogic.score + " level=" + GameLogic.level
				+ " time=" + GameLogic.displayedTime / 1000;
	}

	/** What shows beside the surface: the open dialog, a new toast, the activities the game started. */
	static void printBeside(GameActivity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
			System.out.println("dialog: " + shown.getTitle() + ": " + shown.getMessage());
		}
		if (ShadowToast.shownToastCount() > toastsSeen) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		toastsSeen = ShadowToast.shownToastCount();
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("started: " + started.getAction() + " " + (shared != null ? shared.getStringExtra(Intent.EXTRA_TEXT) : started.getData()));
		}
	}

	@Test
	public void play() throws IOException {
		ShadowLog.stream = System.out;
		GameActivity activity = start(new Holder());
		System.out.println(state());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			try {
				switch (w[0]) {
				case "tap":
					Dialog dialog = ShadowDialog.getLatestDialog();
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel(); // a touch outside the dialog closes it
						idle(200);
					} else {
						tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					}
					break;
				case "drag":
					drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
					break;
				case "wait":
					idle(Long.parseLong(w[1]));
					break;
				case "shot":
					synchronized (holder) {
						try (FileOutputStream out = new FileOutputStream(w[1])) {
							holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						}
					}
					break;
				case "quit":
					stop();
					return;
				case "state":
				case "":
					break;
				default:
					System.out.println("commands: tap X Y, drag X1 Y1 X2 Y2, wait MS, shot FILE.png, state, quit");
				}
			} catch (RuntimeException | IOException e) {
				System.out.println("bad command: " + line + " (" + e + ")");
			}
			printBeside(activity);
			System.out.println(state());
		}
		stop();
	}

	public static void main(String[] args) {
		startScoreServer();
		boolean ok = new JUnitCore().run(Play.class).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}
}
