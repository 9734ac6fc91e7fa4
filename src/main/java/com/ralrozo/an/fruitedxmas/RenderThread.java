/*
 * Loops while running and not destroyed: it locks the holder's canvas, has the view draw on it
 * inside the holder's lock, then posts it. Other threads end the loop through the two volatile
 * flags.
 */
package com.ralrozo.an.fruitedxmas;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/** Draws GameView frame after frame onto its surface while running. */
public class RenderThread extends Thread {

	private final SurfaceHolder holder;
	private final GameView view;
	private volatile boolean running, destroyed;

	public RenderThread(SurfaceHolder holder, GameView view) {
		this.holder = holder;
		this.view = view;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	public void setDestroyed(boolean destroyed) {
		this.destroyed = destroyed;
	}

	@Override
	public void run() {
		while (running && !destroyed) {
			Canvas canvas = holder.lockCanvas();
			// A null canvas means the surface is not ready, so the loop tries again.
			if (canvas == null) continue;
			try {
				synchronized (holder) {
					view.onDraw(canvas);
				}
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
