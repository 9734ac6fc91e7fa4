package com.ralrozo.an.fruitedxmas;

import android.content.Context;

/** Loads sounds, buttons and high scores behind the splash screen, then opens the main menu. */
public class ResourceLoader extends Thread {

	/** Loading progress in percent, shown by the splash screen. */
	static volatile int progress;
	private final GameView view;

	public ResourceLoader(Context context, GameView view) {
		this.view = view;
	}

	static void prepare() {
		progress = 0;
	}

	@Override
	public void run() {
		view.loadSounds();
		progress = 40;
		view.createButtons();
		progress = 80;
		GameState.imageRenderer = GameView.getRenderer();
		GameActivity.loadLocalScores();
		progress = 100;
		GameView.gameInitialized = true;
		GameState.setState(0);
		GameView.setScreenState(0);
	}
}
