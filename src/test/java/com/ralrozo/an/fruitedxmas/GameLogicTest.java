/*
 * Drives a running game through Play's taps and drags on the 320x480 surface and checks the board
 * rules, scoring, level and game-over flow, pausing and the saved-game prompt. Boards are set
 * through TestSupport helpers, inside betweenFrames when frames are running so the render thread
 * never draws a half-changed board. GameLogic state is static and shared, so each test starts from
 * the main menu with start() before it plays.
 */
package com.ralrozo.an.fruitedxmas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class GameLogicTest extends TestSupport {

	/**
	 * Reads GameView's private static soundPool by reflection (get(null) needs a static field) and
	 * returns its Robolectric shadow, which records each raw resource played.
	 */
	private static ShadowSoundPool sounds() throws ReflectiveOperationException {
		java.lang.reflect.Field pool = GameView.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null));
	}

	/**
	 * Tallies the board by kind; each cell must hold a kind from 0 to fruits.length - 1, or the
	 * array index throws.
	 */
	private static int[] fruitCounts() {
		int[] counts = new int[GameLogic.fruits.length];
		for (int[] row : GameLogic.board) for (int kind : row) counts[kind]++;
		return counts;
	}

	/**
	 * Mode button y 122 is Classic, game mode 10; a fresh board has no line but at least one move.
	 */
	@Test
	public void classicSwapsBackWithoutALineAndScoresAChainWithItsBonus() throws Exception {
		start();
		startGame(122);
		assertEquals(1, GameView.getScreenState());
		assertEquals(10, GameLogic.getGameMode());
		assertTrue(GameLogic.controlsVisible);
		assertFalse(GameLogic.findLines());
		assertNotNull(GameLogic.findMove());
		// On the plain board (0,0) is 0 and (0,1) is 1, so their swap makes no line and the
		// asserts after the idle check it was swapped back.
		betweenFrames(TestSupport::setPlainBoard);
		tapCell(0, 0);
		tapCell(0, 1);
		Play.idle(500);
		assertEquals(0, GameLogic.board[0][0]);
		assertEquals(1, GameLogic.board[0][1]);
		assertTrue(sounds().wasResourcePlayed(R.raw.monk_exited_edit));
		setChainBoard();
		// Swaps by a downward drag in column 0 instead of two taps; the score then shows both the
		// row and the column of the chain were cleared.
		Play.drag(20, 260, 20, 300);
		waitStill();
		// 3 fruits in the row, then 3 in the column at twice the points, then a "Good" bonus of 50
		assertEquals(30 + 60 + 50, GameLogic.score);
		assertFalse(GameLogic.findLines());
		// Every cell emptied by the chain holds a kind of at least 0 again once the fruits are
		// still.
		for (int[] row : GameLogic.board) for (int kind : row) assertTrue("refilled", kind >= 0);
		assertTrue(sounds().wasResourcePlayed(R.raw.success) && sounds().wasResourcePlayed(R.raw.good));
	}

	@Test
	public void linesMovesShuffleAndNewBoardFollowTheRules() {
		// Kind (c + 2r) % 6 puts 1 between row neighbours and 2 between column neighbours, so no
		// line exists and no swap can make one.
		setPlainBoard();
		assertFalse(GameLogic.findLines());
		assertNull(GameLogic.findMove());
		// With (0,0) already 0, one more alike in row 0 is only two in a row; (0,2) then completes
		// three.
		GameLogic.board[0][1] = 0;
		assertFalse("two alike are no line", GameLogic.findLines());
		GameLogic.board[0][2] = 0;
		assertTrue(GameLogic.findLines());
		setPlainBoard();
		// With (0,0) at 0, this makes three alike down column 0.
		GameLogic.board[1][0] = GameLogic.board[2][0] = 0;
		assertTrue(GameLogic.findLines());
		setPlainBoard();
		// Shuffle keeps each kind's count, leaves no ready line and leaves at least one move.
		int[] before = fruitCounts();
		GameLogic.shuffle();
		assertArrayEquals(before, fruitCounts());
		assertFalse(GameLogic.findLines());
		assertNotNull(GameLogic.findMove());
		GameLogic.newBoard();
		assertFalse(GameLogic.findLines());
		assertNotNull(GameLogic.findMove());
	}

	@Test
	public void classicLevelCompletesAtItsTargetAndTimeUpEndsTheGame() {
		start();
		startGame(122);
		setChainBoard();
		// Raises the level's points so the chain's 140 completes it; state 3 is the level-complete
		// screen.
		betweenFrames(() -> GameLogic.levelScore = 900);
		tapCell(4, 0);
		tapCell(5, 0);
		waitStill();
		assertEquals(3, GameLogic.getState());
		assertTrue(GameLogic.levelUpShowing && drewImage("fr2_next_btn"));
		// Next starts level 2 in play with 180000 ms, three minutes, and the first background.
		Play.tap(160, 387);
		assertEquals(2, GameLogic.level);
		assertEquals(1, GameLogic.getState());
		assertEquals(180000, GameLogic.timeLeft);
		assertEquals(R.drawable.game_bg1, shadowOf(GameLogic.backgroundBitmap).getCreatedFromResId());
		waitIntro();
		// Pause then Resume; pausing saves the game, so the Classic save key then reads 1.
		Play.tap(40, 419);
		Play.tap(162, 201);
		assertEquals(1, GameActivity.savedGames.getInt("fruited2v1.0.0_cl_gamestate", 0));
		waitIntro();
		// 200 ms left runs out within the idle; state 4 is game over, and the Classic save is
		// cleared back to 0.
		betweenFrames(() -> GameLogic.timeLeft = 200);
		Play.idle(300);
		assertEquals(4, GameLogic.getState());
		assertTrue(GameLogic.gameOverShowing && drewImage("submit_fr2") && drewImage("mainmenu_btn"));
		assertEquals(0, GameActivity.savedGames.getInt("fruited2v1.0.0_cl_gamestate", 1));
	}

	/**
	 * The hint button at (278,419) starts a hint in Classic that ends within 2.2 s; mode button y
	 * 172 is Score Panic, mode 11, whose levels last 60000 ms and where the same tap starts no
	 * hint.
	 */
	@Test
	public void hintIsForClassicOnlyAndScorePanicHasMinuteLevels() {
		start();
		startGame(122);
		Play.tap(278, 419);
		assertTrue(GameLogic.hintInProgress);
		Play.idle(2200);
		assertFalse(GameLogic.hintInProgress);
		pauseToMainMenu();
		startGame(172);
		assertEquals(11, GameLogic.getGameMode());
		assertEquals(60000, GameLogic.totalTime);
		Play.tap(278, 419);
		assertFalse(GameLogic.hintInProgress);
	}

	/**
	 * Mode button y 272 starts a game whose clock stays put; a chain from 2950 points leaves it at
	 * level 4, still in play.
	 */
	@Test
	public void continuousHasNoClockAndItsLevelRisesWithTheScore() {
		start();
		startGame(272);
		long time = GameLogic.timeLeft;
		setChainBoard();
		betweenFrames(() -> GameLogic.score = 2950);
		tapCell(4, 0);
		tapCell(5, 0);
		waitStill();
		assertEquals(time, GameLogic.timeLeft);
		assertEquals(1, GameLogic.getState());
		assertEquals(4, GameLogic.level);
	}

	@Test
	public void pauseIsRefusedWhileFruitsMoveThenSettingsResumeAndMainMenuWork() throws Exception {
		start();
		startGame(122);
		setChainBoard();
		tapCell(4, 0);
		tapCell(5, 0);
		// Pause is refused while the swap is still moving, so the state stays 1 until waitStill.
		Play.tap(40, 419);
		assertEquals(1, GameLogic.getState());
		waitStill();
		Play.tap(40, 419);
		assertEquals(2, GameLogic.getState());
		int score = GameLogic.score;
		// Pausing writes the score under the Classic score key.
		assertEquals(score, GameActivity.savedGames.getInt("fruited2v1.0.0_cl_score", -1));
		// From the pause menu: Settings, then the first toggle turns game sound off, then back,
		// then Resume keeps the score.
		Play.tap(162, 263);
		assertTrue(GameActivity.gameSettingsOpen && drewImage("gamesound_on"));
		Play.tap(160, 163);
		assertFalse(GameActivity.gameSoundEnabled);
		Play.tap(24, 413);
		assertFalse(GameActivity.gameSettingsOpen);
		Play.tap(162, 201);
		assertEquals(1, GameLogic.getState());
		assertEquals(score, GameLogic.score);
		waitIntro();
		// Forgets earlier plays so the check below sees only this chain's sounds.
		sounds().clearPlayed();
		setChainBoard();
		tapCell(4, 0);
		tapCell(5, 0);
		waitStill();
		assertTrue(GameLogic.score > score);
		assertFalse("no sound with game sound off", sounds().wasResourcePlayed(R.raw.success));
		// Leaving for the main menu sets screen and menu state to 0 and drops the game background.
		pauseToMainMenu();
		assertEquals(0, GameView.getScreenState());
		assertEquals(0, GameState.getState());
		assertNull(GameLogic.backgroundBitmap);
	}

	/**
	 * Pausing to the main menu saves 420 points; choosing Classic again opens TouchManager's
	 * prompt, whose buttons span y 250 to 300, so the tap at y 172 reaches no menu button.
	 */
	@Test
	public void aSavedGamePromptsToContinueOrStartAfresh() {
		start();
		startGame(122);
		betweenFrames(() -> GameLogic.score = GameLogic.levelScore = 420);
		pauseToMainMenu();
		Play.tap(60, 110);
		Play.tap(160, 122);
		assertTrue(TouchManager.popup.isOpen() && drew("You have a saved game"));
		Play.tap(160, 172);
		assertEquals("buttons ignore touches under the prompt", 0, GameView.getScreenState());
		// x 95 lies in Continue (40 to 150), which restores score and level points; x 225 lies in
		// New game (170 to 280), which starts from 0.
		Play.tap(95, 275);
		Play.idle(100);
		assertEquals(1, GameView.getScreenState());
		assertEquals(420, GameLogic.score);
		assertEquals("Continue keeps the level's points", 420, GameLogic.levelScore);
		waitIntro();
		pauseToMainMenu();
		Play.tap(60, 110);
		Play.tap(160, 122);
		Play.tap(225, 275);
		Play.idle(100);
		assertEquals(0, GameLogic.score);
		assertEquals(1, GameView.getScreenState());
		// Saves a Time Attack game (mode 12), so choosing Time Attack at y 222 opens the prompt;
		// New game there clears that save and goes to the minute picker, menu state 10.
		GameActivity.saveGame(12, 100, 5000, 1, 0);
		waitIntro();
		pauseToMainMenu();
		Play.tap(60, 110);
		Play.tap(160, 222);
		Play.tap(225, 275);
		assertEquals(10, GameState.getState());
		assertEquals(0, GameActivity.savedGames.getInt("fruited2v1.0.0_tm_gamestate", 1));
	}
}
