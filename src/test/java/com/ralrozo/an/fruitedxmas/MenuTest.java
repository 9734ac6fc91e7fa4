/*
 * Drives the menus from the first frame on: the splash while resources load, the settings toggles
 * and their storage, the main menu buttons, each screen's title, the Time Attack background picker
 * and the help and about pages' scrolling. Taps go through Play at fixed points of the 320x480
 * screen, and checks read GameState, the frames TestSupport records and Robolectric's shadows of
 * toasts, dialogs, started activities and the log.
 */
package com.ralrozo.an.fruitedxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.ralrozo.an.commonlibrary.MoreGamesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends TestSupport {

	/**
	 * Searches Robolectric's captured log messages; the ad and page-view lines are only seen
	 * there.
	 */
	static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startLoadsBehindTheSplashThenShowsTheMainMenu() {
		Play.create(new FrameHolder());
		// No button exists yet: a touch before the first menu frame must be dropped.
		Play.touch(MotionEvent.ACTION_DOWN, 60, 110);
		Play.view.surfaceCreated(Play.holder);
		Play.idle(20);
		// Screen state 2 is the splash, shown while ResourceLoader runs; after the first menu
		// frame progress is 100 and screen and menu state are 0.
		assertEquals(2, GameView.getScreenState());
		// Waits at most 3 s for the first frame.
		for (int i = 0; i < 300 && Play.view.firstFrame; i++) Play.idle(10);
		Play.idle(300);
		assertEquals(100, ResourceLoader.progress);
		assertEquals(0, GameView.getScreenState());
		assertEquals(0, GameState.getState());
		assertTrue(GameActivity.menuAdView.visible);
		assertTrue(drew("Christmas Fruit Match"));
		assertTrue(drewImage("fr2newgame") && drewImage("new_but_hd"));
	}

	/**
	 * The four toggles sit 50 apart from y 163; one tap each turns the first three off and plain
	 * mode on, and Play.stop then start builds a new activity that reads the same values back.
	 */
	@Test
	public void settingsTogglesAreStoredAndReadBackOnTheNextStart() {
		start();
		Play.tap(165, 168);
		assertEquals(2, GameState.getState());
		for (int y = 163; y <= 313; y += 50) Play.tap(160, y);
		assertFalse(GameActivity.gameSoundEnabled || GameActivity.specialSoundEnabled || GameActivity.onlineUpdateEnabled);
		assertTrue(GameActivity.plainModeEnabled);
		assertTrue(drewImage("gamesound_off") && drewImage("specialsound_off") && drewImage("olsupdate_off") && drewImage("plainmode_on"));
		assertFalse(GameActivity.settings.getBoolean("fruited2v1.0.0_settings0", true));
		Play.tap(24, 413);
		assertEquals(0, GameState.getState());
		Play.stop();
		start();
		assertFalse(GameActivity.gameSoundEnabled || GameActivity.specialSoundEnabled || GameActivity.onlineUpdateEnabled);
		assertTrue(GameActivity.plainModeEnabled);
	}

	@Test
	public void mainMenuButtonsReachTheirStandInsAndScreens() {
		// Touches are dropped while the more-games dialog shows; the share button starts a chooser
		// around a send intent.
		GameActivity activity = start();
		Play.tap(255, 300);
		assertTrue(MoreGamesManager.isDialogShowing());
		Play.tap(60, 110);
		assertEquals("touches are dropped under the dialog", 0, GameState.getState());
		ShadowDialog.getLatestDialog().dismiss();
		Play.tap(294, 150);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Play.tap(38, 391);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("achievements"));
		Play.tap(98, 391);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("leaderboards"));
		// Help is menu state 50 and About is 51; going back from Help logs an interstitial and a
		// main-menu page view, and the rate button opens the app's market page.
		Play.tap(262, 357);
		assertEquals(50, GameState.getState());
		Play.tap(24, 413);
		assertEquals(0, GameState.getState());
		assertTrue(logged("interstitial shown") && logged("page /MAINMENU"));
		assertTrue(GameActivity.menuAdView.visible);
		Play.tap(258, 409);
		assertEquals(51, GameState.getState());
		Play.tap(24, 413);
		Play.tap(60, 110);
		assertEquals(1, GameState.getState());
		Play.tap(164, 413);
		assertEquals("market://details?id=com.ralrozo.an.fruitedxmas", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void everyMenuScreenDrawsItsTitle() {
		start();
		int[][] taps = { { 60, 110 }, { 160, 222 }, { 160, 272 }, { 24, 413 }, { 24, 413 }, { 24, 413 }, { 165, 168 },
				{ 24, 413 }, { 230, 235 }, { 160, 222 }, { 160, 222 }, { 160, 122 }, { 24, 413 }, { 24, 413 },
				{ 160, 122 }, { 24, 413 }, { 24, 413 }, { 262, 357 }, { 148, 192 }, { 24, 413 }, { 231, 290 } };
		String[] titles = { "Game mode", "Time attack", "Select screen", "Time attack", "Game mode", "Christmas", "Settings",
				"Christmas", "High scores", "High scores", "High scores", "Time Attack 5 min", "High scores", "High scores",
				"Classic", "High scores", "Christmas", "Help", "Game modes", "Help", "Game play" };
		for (int i = 0; i < taps.length; i++) {
			Play.tap(taps[i][0], taps[i][1]);
			assertTrue(titles[i] + " in state " + GameState.getState(), drew(titles[i]));
		}
	}

	/**
	 * The select screen is menu state 101; (160,260) picks background 4, and after back the
	 * 10-minute button starts mode 12 with 600000 ms on game_bg4.
	 */
	@Test
	public void selectScreenPicksTheTimeAttackBackground() {
		start();
		Play.tap(60, 110);
		Play.tap(160, 222);
		Play.tap(160, 272);
		assertEquals(101, GameState.getState());
		Play.tap(160, 260);
		assertEquals(4, GameView.getSelectedLevel());
		Play.tap(24, 413);
		assertEquals(10, GameState.getState());
		Play.tap(160, 172);
		Play.idle(100);
		assertEquals(12, GameLogic.getGameMode());
		assertEquals(600000, GameLogic.totalTime);
		assertEquals(R.drawable.game_bg4, shadowOf(GameLogic.backgroundBitmap).getCreatedFromResId());
	}

	/**
	 * A 100 px upward drag leaves the help page scrolled below 0 and still moving, and within 2 s
	 * it stops; the scroll is held between 0 and 390 - 64 - 900 = -574.
	 */
	@Test
	public void helpPageGlidesAfterADragAndStaysInItsBounds() {
		start();
		Play.tap(262, 357);
		Play.tap(148, 192);
		assertEquals(501, GameState.getState());
		assertTrue(drewImage("fr2_help_2"));
		Play.drag(160, 300, 160, 200);
		float released = GameState.helpScrollY;
		assertTrue(released < 0);
		Play.idle(150);
		assertTrue("glides on", GameState.helpScrollY < released);
		Play.idle(2000);
		assertEquals("slows to a stop", 0, GameState.scrollVelocity, 0);
		GameState.helpScrollY = 5000;
		Play.idle(100);
		assertEquals(0, GameState.helpScrollY, 0);
		GameState.helpScrollY = -5000;
		Play.idle(100);
		assertEquals(390 - 64 - 900, GameState.helpScrollY, 0.01);
		Play.tap(24, 413);
		assertEquals(50, GameState.getState());
		assertTrue(logged("interstitial shown"));
	}

	@Test
	public void aboutPageRisesPausesWhileHeldAndWraps() {
		start();
		Play.tap(258, 409);
		float start = GameState.aboutScrollY;
		Play.idle(300);
		assertTrue(GameState.aboutScrollY < start);
		Play.touch(MotionEvent.ACTION_DOWN, 160, 200);
		float held = GameState.aboutScrollY;
		Play.idle(300);
		assertEquals(held, GameState.aboutScrollY, 0);
		Play.touch(MotionEvent.ACTION_UP, 160, 200);
		GameState.aboutScrollY = -419.9f;
		Play.idle(100);
		assertTrue(GameState.aboutScrollY > 300);
	}
}
