/*
 * Checks the local and online high-score tables against a ScoreServer on port 8093 that Play
 * starts and these tests stop and restart. Scores come from a Classic game ended by its clock and
 * sent with the Submit button; the asserts cover where they land, what the online update setting
 * stops, how failed sends and loads show, how the local table orders and caps entries, and the
 * toasts from the game services buttons.
 */
package com.ralrozo.an.fruitedxmas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HighScoreTest extends TestSupport {

	/**
	 * One day in milliseconds, used to date server entries relative to now.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Starts the server only when none is running, since tests stop and restart the static one.
	 */
	@Before
	public void startScoreServer() {
		if (Play.scoreServer == null) Play.startScoreServer();
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 s, then waits 100 ms more so the result is drawn; a
	 * timeout does not fail here, the asserts after it do.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Play.idle(50);
		Play.idle(100);
	}

	/**
	 * Online entries read as name, tab, score, so contains can find a name or a score.
	 */
	private static String online() {
		return Arrays.toString(GameActivity.onlineScores);
	}

	/** Plays Classic until the clock runs out with this score, then presses Submit. */
	private static void submitAtGameOver(int score) {
		startGame(122);
		betweenFrames(() -> {
			GameLogic.score = score;
			// 100 ms left ends the clock within the 300 ms idle, putting up the game-over screen
			// whose Submit is at (157,366).
			GameLogic.timeLeft = 100;
		});
		Play.idle(300);
		Play.tap(157, 366);
		waitFor(() -> GameLogic.submitResult != 0);
	}

	/**
	 * submitResult 1 is a finished send; the score heads local table 0 and, on the online weekly
	 * list, appears under the device model's name.
	 */
	@Test
	public void aSubmittedScoreReachesTheLocalAndOnlineTables() {
		start();
		submitAtGameOver(777);
		assertEquals(1, GameLogic.submitResult);
		assertTrue(GameActivity.localScores[0][0].startsWith("777,"));
		assertTrue(drewImage("score_fr2"));
		Play.tap(157, 366);
		assertEquals(3, GameState.getState());
		Play.tap(160, 122);
		assertEquals(30, GameState.getState());
		assertTrue(drew("777"));
		Play.tap(229, 135);
		waitFor(() -> !GameActivity.onlineLoading);
		assertTrue(online().contains(Build.MODEL + "\t777"));
	}

	@Test
	public void withOnlineUpdateOffNothingIsSentAndAFailedSubmitSaysSo() {
		start();
		// Settings, then the third toggle at y 263 turns online update off; the score still
		// reaches the local table but not the weekly list.
		Play.tap(165, 168);
		Play.tap(160, 263);
		Play.tap(24, 413);
		submitAtGameOver(333);
		assertEquals(1, GameLogic.submitResult);
		GameActivity.highscoreCategory = 0;
		GameActivity.loadWeeklyScores();
		waitFor(() -> !GameActivity.onlineLoading);
		assertFalse(online().contains("\t333"));
		// (262,410) leaves game over for the main menu, and the online update toggle is turned
		// back on.
		Play.tap(262, 410);
		Play.tap(165, 168);
		Play.tap(160, 263);
		Play.tap(24, 413);
		Play.scoreServer.stop();
		// The finally restarts the server even when the submit throws, so later tests still have
		// it.
		try {
			submitAtGameOver(334);
		} finally {
			Play.startScoreServer();
		}
		// With no server the send ends with result 2, stays marked in progress and still keeps the
		// score locally; leaving for the main menu clears the in-progress mark.
		assertEquals(2, GameLogic.submitResult);
		assertTrue(GameLogic.submitInProgress && GameActivity.localScores[0][0].startsWith("334,"));
		Play.tap(262, 410);
		assertFalse(GameLogic.submitInProgress);
		assertEquals(0, GameState.getState());
	}

	/**
	 * Entries are 2, 20 and 40 days old; the first period shown holds only the 2-day one, the
	 * period at (227,160) holds both newer ones highest first, and the 40-day one shows in
	 * neither.
	 */
	@Test
	public void onlineTablesKeepTheirPeriodAndRetryLoadsAgainAfterAFailure() {
		long now = System.currentTimeMillis();
		Play.scoreServer.add(1, "week", 500, now - 2 * DAY);
		Play.scoreServer.add(1, "month", 900, now - 20 * DAY);
		Play.scoreServer.add(1, "old", 990, now - 40 * DAY);
		start();
		Play.tap(230, 235);
		Play.tap(160, 222);
		Play.tap(160, 172);
		assertEquals(31, GameState.getState());
		Play.tap(229, 135);
		waitFor(() -> !GameActivity.onlineLoading);
		assertTrue(online().contains("week\t500") && !online().contains("month"));
		Play.tap(227, 160);
		waitFor(() -> !GameActivity.onlineLoading);
		assertArrayEquals(new String[] { "month\t900", "week\t500" }, GameActivity.onlineScores);
		// With the server down, loading the period at (94,160) fails and shows the retry button;
		// Retry at (165,357) loads again once the server is back.
		Play.scoreServer.stop();
		Play.tap(94, 160);
		waitFor(() -> !GameActivity.onlineLoading);
		assertTrue(GameState.showRetry && drew("Could not load") && drewImage("retry_btn"));
		Play.startScoreServer();
		Play.scoreServer.add(1, "back", 123, now);
		Play.tap(165, 357);
		waitFor(() -> !GameActivity.onlineLoading);
		assertTrue(online().contains("back\t123") && !GameState.showRetry);
		// The local tab at (93,135) shows an empty-table message for this table.
		Play.tap(93, 135);
		assertTrue(GameState.showLocalScores && drew("No scores yet"));
	}

	/**
	 * Adds 12 scores to table 2 and builds a new activity so the table is read back from storage:
	 * 10 entries stay, 100 first and 15 last, so 5 and 10 are dropped, and table 0 stays empty.
	 */
	@Test
	public void aLocalTableKeepsTheTenBestFirst() {
		Play.create(new FrameHolder());
		for (int score : new int[] { 5, 50, 20, 80, 10, 70, 30, 90, 40, 60, 100, 15 }) GameActivity.addLocalScore(2, score);
		Play.create(new FrameHolder());
		GameActivity.loadLocalScores();
		String[] table = GameActivity.localScores[2];
		assertEquals(10, table.length);
		assertTrue(table[0].startsWith("100,") && table[9].startsWith("15,"));
		assertEquals(0, GameActivity.localScores[0].length);
	}

	/**
	 * Each games-services button shows a toast naming what it opens, with the leaderboard's table
	 * name.
	 */
	@Test
	public void leaderboardsAndAchievementsAskTheGameServices() {
		start();
		Play.tap(230, 235);
		Play.tap(160, 122);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("achievements"));
		Play.tap(160, 172);
		Play.tap(160, 122);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("leaderboard Classic"));
		Play.tap(160, 222);
		Play.tap(160, 172);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("leaderboard Time Attack 10 min"));
	}
}
