/*
 * Runs one round as a chain of timed steps driven by update. A swap leads either to a swap back or
 * to a match, then a drop and a refill, repeated while new lines appear. An optional praise bonus
 * follows, then a settle that checks the level target and shuffles a board with no move. Each step
 * sets its InProgress flag and resets animTime, and draw reads those to animate a board that has
 * already changed. Touches and hints are refused while any step runs. Scores are submitted on a
 * thread that reports through submitResult.
 */
package com.ralrozo.an.fruitedxmas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;

import java.io.IOException;
import java.util.Random;

/**
 * The game on screen 1: an 8x8 board of fruits, its animations, the clock and the levels of the
 * four modes (10 Classic, 11 Score Panic, 12 Time Attack, 13 Continuous). States: 1 playing,
 * 2 paused, 3 level complete, 4 game over. Works in the 320x480 layout units of GameView.
 */
public final class GameLogic {

	static final int[] fruits = { R.drawable.fruit0, R.drawable.fruit1, R.drawable.fruit2, R.drawable.fruit3,
			R.drawable.fruit4, R.drawable.fruit5 };
	static final int[] backgrounds = { R.drawable.game_bg0, R.drawable.game_bg1, R.drawable.game_bg2,
			R.drawable.game_bg3, R.drawable.game_bg4, R.drawable.game_bg5, R.drawable.game_bg6,
			R.drawable.game_bg7, R.drawable.game_bg8 };
	/**
	 * 8 cells of 40 units fill the 320-unit width; the board spans y 80 to 400.
	 */
	static final int SIZE = 8, CELL = 40, TOP = 80;
	// Lengths in ms of a swap, clear or fall step, of the level intro, praise word, shuffle and hint.
	private static final float STEP_TIME = 200, INTRO_TIME = 1500, BONUS_TIME = 1000, SHUFFLE_TIME = 600, HINT_TIME = 2000;
	private static final String[] praiseWords = { "Good!", "Superb!", "Excellent!", "Fantastic!", "Incredible!" };
	private static final int[] praiseSounds = { 7, 6, 10, 9, 8 };

	private static int state = 1, gameMode = 10;
	static int score, level = 1, levelScore, submitResult;
	static long totalTime, timeLeft, remainingTime, elapsedTime, displayedTime;
	static boolean isPaused, nextLevelAnimationFinished, controlsVisible, levelUpShowing, gameOverShowing,
			dialogShowing, swapInProgress, matchInProgress, dropInProgress, refillInProgress,
			shuffleInProgress, bonusInProgress, hintInProgress, submitInProgress;
	static Bitmap backgroundBitmap, overlayBitmap;

	static final int[][] board = new int[SIZE][SIZE]; // fruit kind, -1 for an empty cell
	private static final boolean[][] cleared = new boolean[SIZE][SIZE];
	/**
	 * Set by dropFruits and refill, and read only by draw to offset each fruit while it falls.
	 */
	private static final int[][] fall = new int[SIZE][SIZE]; // rows a fruit still falls
	static final Random random = new Random();
	/**
	 * selectedRow -1 means no cell is selected. chain counts the matches of one move, and praise
	 * indexes praiseWords.
	 */
	private static int selectedRow = -1, selectedCol, chain, longestLine, praise;
	private static int[] swapCells, hint;
	private static boolean swappingBack, newGameRequested, newGameFresh;
	/**
	 * animTime counts ms since the current step began and is reset as each step starts.
	 */
	private static float animTime, introTime, hintTime;

	static int getState() {
		return state;
	}

	static void setState(int newState) {
		state = newState;
	}

	static int getGameMode() {
		return gameMode;
	}

	static void setGameMode(int mode) {
		gameMode = mode;
	}

	/** The next update starts the round: afresh, or from the saved game of the mode. */
	static void setNewGame(boolean fresh) {
		newGameFresh = fresh;
		newGameRequested = true;
	}

	private static void playSound(int type) {
		if (GameActivity.gameSoundEnabled) GameView.playSound(type);
	}

	private static void startRound() {
		newGameRequested = false;
		// The saved minutes must be restored before totalTime is computed on the next line.
		if (gameMode == 12 && !newGameFresh) GameActivity.timeAttackMinutes = GameActivity.getSavedMinutes();
		// Classic gets 180000 ms, Score Panic 60000 ms, and Time Attack its minutes times 60000,
		// so 10 minutes gives 600000. The L keeps the product long.
		totalTime = gameMode == 10 ? 180000 : gameMode == 11 ? 60000 : GameActivity.timeAttackMinutes * 60000L;
		score = newGameFresh ? 0 : GameActivity.getSavedScore();
		level = newGameFresh ? 1 : GameActivity.getSavedLevel();
		timeLeft = newGameFresh ? totalTime : GameActivity.getSavedTime();
		isPaused = levelUpShowing = gameOverShowing = dialogShowing = submitInProgress = false;
		submitResult = 0;
		startLevel();
		// startLevel zeroes levelScore, so the saved value is put back after it.
		if (!newGameFresh) levelScore = GameActivity.getSavedLevelScore();
		playSound(1);
	}

	static void startNextLevel() {
		level++;
		timeLeft = totalTime;
		levelUpShowing = dialogShowing = false;
		startLevel();
	}

	private static void startLevel() {
		levelScore = 0;
		selectedRow = -1;
		swapInProgress = matchInProgress = dropInProgress = refillInProgress = shuffleInProgress = bonusInProgress = hintInProgress = false;
		newBoard();
		// Time Attack uses the screen chosen in the picker; the other modes cycle through the nine
		// backgrounds, so level 10 uses background 0 again.
		int screen = gameMode == 12 ? GameView.getSelectedLevel() : (level - 1) % backgrounds.length;
		backgroundBitmap = BitmapFactory.decodeResource(GameView.getRenderer().view.getResources(), backgrounds[screen], GameView.bitmapOptions);
		// The overlay is decoded once and kept for every later level.
		if (overlayBitmap == null) overlayBitmap = BitmapFactory.decodeResource(GameView.getRenderer().view.getResources(), R.drawable.board_overlay);
		displayedTime = remainingTime = timeLeft;
		nextLevelAnimationFinished = controlsVisible = false;
		introTime = 0;
	}

	/** A board with no line and at least one move. */
	static void newBoard() {
		// Regenerates the whole board until findMove finds a move.
		do {
			for (int r = 0; r < SIZE; r++) {
				for (int c = 0; c < SIZE; c++) {
					int kind;
					// Cells fill left to right and top to bottom, so only the two cells to the
					// left and the two above can complete a line. At most two of the six kinds are
					// rejected, so this loop ends.
					do {
						kind = random.nextInt(fruits.length);
					} while (c >= 2 && board[r][c - 1] == kind && board[r][c - 2] == kind
							|| r >= 2 && board[r - 1][c] == kind && board[r - 2][c] == kind);
					board[r][c] = kind;
				}
			}
		} while (findMove() == null);
	}

	/** Fruits alike from (r, c) on in the direction (dr, dc), the first one included. */
	private static int runLength(int r, int c, int dr, int dc) {
		// Counts the start cell, so row 2 2 2 5 read rightward from column 0 gives 3.
		int n = 1;
		while (r + n * dr >= 0 && r + n * dr < SIZE && c + n * dc >= 0 && c + n * dc < SIZE
				&& board[r + n * dr][c + n * dc] == board[r][c]) n++;
		return n;
	}

	private static boolean lineAt(int r, int c) {
		// Both runs include (r, c), so each sum counts it twice, and a sum above 3 means a line of
		// at least 3 through it. For example, 1 cell leftward plus 3 rightward is a line of 3.
		return runLength(r, c, 0, 1) + runLength(r, c, 0, -1) > 3 || runLength(r, c, 1, 0) + runLength(r, c, -1, 0) > 3;
	}

	/** Marks every fruit in a line of 3 or more in cleared; true when there is one. */
	static boolean findLines() {
		boolean found = false;
		for (boolean[] row : cleared) java.util.Arrays.fill(row, false);
		for (int d = 0; d < 2; d++) { // 0 along the rows, 1 along the columns
			for (int i = 0; i < SIZE; i++) {
				for (int j = 0; j < SIZE;) {
					// d 0 walks row i rightward and d 1 walks column i downward. runLength
					// measures the run from cell j on.
					int r = d == 0 ? i : j, c = d == 0 ? j : i, len = runLength(r, c, d, 1 - d);
					// Runs of empty cells (-1) are skipped.
					if (len >= 3 && board[r][c] >= 0) {
						found = true;
						// longestLine keeps its maximum across calls until update resets it for
						// the next move, so endChain sees the longest line of the whole chain.
						longestLine = Math.max(longestLine, len);
						for (int k = 0; k < len; k++) cleared[r + k * d][c + k * (1 - d)] = true;
					}
					// Jumps past the run, so each run is counted once from its start; len is at
					// least 1, so j always advances.
					j += len;
				}
			}
		}
		return found;
	}

	private static void exchange(int[] cells) {
		int kind = board[cells[0]][cells[1]];
		board[cells[0]][cells[1]] = board[cells[2]][cells[3]];
		board[cells[2]][cells[3]] = kind;
	}

	/** A swap of neighbours that makes a line, as {row1, col1, row2, col2}, or null. */
	static int[] findMove() {
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				for (int d = 0; d < 2; d++) {
					// d 0 pairs the cell with its right neighbour and d 1 with the one below, so
					// each pair is tried once.
					int[] cells = { r, c, r + d, c + 1 - d };
					if (cells[2] >= SIZE || cells[3] >= SIZE) continue;
					// The swap is tried in place and undone before returning, so the board is left
					// unchanged.
					exchange(cells);
					boolean line = lineAt(r, c) || lineAt(cells[2], cells[3]);
					exchange(cells);
					if (line) return cells;
				}
			}
		}
		return null;
	}

	static boolean busy() {
		return swapInProgress || matchInProgress || dropInProgress || refillInProgress || shuffleInProgress
				|| bonusInProgress || hintInProgress;
	}

	/** A touch or a drag on a cell: select it, or swap it with the selected neighbour. */
	static void onCellTouched(int row, int col) {
		// Touches outside the board, outside play, during the level intro or during any step are
		// ignored.
		if (row < 0 || row >= SIZE || col < 0 || col >= SIZE || state != 1 || !nextLevelAnimationFinished || busy()) return;
		// A Manhattan distance of 1 means an orthogonal neighbour. Any other touch, including the
		// same cell, moves the selection there.
		if (selectedRow >= 0 && Math.abs(row - selectedRow) + Math.abs(col - selectedCol) == 1) {
			startSwap(new int[] { selectedRow, selectedCol, row, col }, false);
			selectedRow = -1;
		} else {
			selectedRow = row;
			selectedCol = col;
		}
	}

	private static void startSwap(int[] cells, boolean back) {
		swapCells = cells;
		swappingBack = back;
		// The board changes at once; draw slides the two fruits from their old places over
		// STEP_TIME.
		exchange(cells);
		swapInProgress = true;
		animTime = 0;
		playSound(back ? 2 : 4);
	}

	static void showHint() {
		if (state != 1 || !nextLevelAnimationFinished || busy()) return;
		hint = findMove();
		// With no move there is no highlight. Because hintInProgress counts in busy(), touches
		// wait until the 2000 ms run out.
		hintInProgress = hint != null;
		hintTime = HINT_TIME;
	}

	/** Stops the clock and saves the game of the mode. */
	static void pauseTimer() {
		isPaused = true;
		remainingTime = timeLeft;
		GameActivity.saveGame(gameMode, score, timeLeft, level, levelScore);
	}

	static void update(long now, long last) {
		if (newGameRequested) startRound();
		if (state != 1) return;
		float dt = GameView.getFrameDeltaTime();
		// For INTRO_TIME (1500 ms) after a level starts, the clock stands still and nothing else
		// runs.
		if (!nextLevelAnimationFinished) {
			controlsVisible = false;
			introTime += dt;
			if (introTime >= INTRO_TIME) {
				introTime = 0;
				nextLevelAnimationFinished = controlsVisible = true;
			}
			return;
		}
		// Continuous mode (13) has no clock.
		if (gameMode != 13) {
			long before = timeLeft;
			timeLeft -= (long) dt;
			// Beeps once for each whole second crossed below 10 s: going from 10010 to 9990 beeps,
			// going from 9950 to 9930 does not.
			if (timeLeft > 0 && timeLeft < 10000 && timeLeft / 1000 != before / 1000) playSound(3);
			if (timeLeft <= 0) gameOver();
			remainingTime = displayedTime = timeLeft;
			elapsedTime = totalTime - timeLeft;
			// gameOver sets state 4, so no animation step runs after time is up.
			if (state != 1) return;
		}
		if (hintInProgress && (hintTime -= dt) <= 0) hintInProgress = false;
		animTime += dt;
		// Only one step advances per update, each after STEP_TIME (200 ms).
		if (swapInProgress && animTime >= STEP_TIME) {
			swapInProgress = false;
			// A swap back ends the move without scoring.
			if (swappingBack) return;
			chain = longestLine = 0;
			if (findLines()) startMatch();
			else startSwap(swapCells, true);
		} else if (matchInProgress && animTime >= STEP_TIME) {
			matchInProgress = false;
			dropFruits();
		} else if (dropInProgress && animTime >= STEP_TIME) {
			dropInProgress = false;
			refill();
		} else if (refillInProgress && animTime >= STEP_TIME) {
			refillInProgress = false;
			// A line made by the refill starts another match, and chain grows by one.
			if (findLines()) startMatch();
			else endChain();
		} else if (bonusInProgress && animTime >= BONUS_TIME) {
			bonusInProgress = false;
			settle();
		} else if (shuffleInProgress && animTime >= SHUFFLE_TIME) {
			shuffleInProgress = false;
			shuffle();
		}
	}

	private static void gameOver() {
		timeLeft = 0;
		state = 4;
		gameOverShowing = dialogShowing = true;
		playSound(5);
		// Clearing the save prevents a finished game from being resumed.
		GameActivity.clearSavedGame(gameMode);
	}

	/** Each link of a chain scores 10 a fruit times its number in the chain. */
	private static void startMatch() {
		chain++;
		int count = 0;
		for (boolean[] row : cleared) for (boolean cell : row) if (cell) count++;
		// A fruit in both a row line and a column line counts once. 3 fruits in the first match
		// give 30; 4 in the second give 80.
		score += 10 * count * chain;
		levelScore += 10 * count * chain;
		matchInProgress = true;
		animTime = 0;
		playSound(0);
	}

	/** Removes the cleared fruits; the ones above fall into the gaps. */
	private static void dropFruits() {
		for (int c = 0; c < SIZE; c++) {
			// write starts at the bottom row, so survivors pack downward in their order. A fruit
			// at row 6 above a cleared row 7 moves to 7 with fall 1.
			int write = SIZE - 1;
			for (int r = SIZE - 1; r >= 0; r--) {
				int kind = cleared[r][c] ? -1 : board[r][c];
				// Every cell is emptied before the survivors are written back, so the cells they
				// leave at the top end up -1.
				board[r][c] = -1;
				fall[r][c] = 0;
				if (kind < 0) continue;
				board[write][c] = kind;
				fall[write][c] = write - r;
				write--;
			}
		}
		dropInProgress = true;
		animTime = 0;
	}

	/** New fruits fall from above the board into the empty cells at the top. */
	private static void refill() {
		for (int c = 0; c < SIZE; c++) {
			int empty = 0;
			while (empty < SIZE && board[empty][c] < 0) empty++;
			for (int r = 0; r < SIZE; r++) {
				// New fruits start as many rows above as there are empty cells, so with 2 empties
				// rows 0 and 1 drop in from 2 rows up. Fruits already in place get fall 0.
				fall[r][c] = r < empty ? empty : 0;
				// New fruits may form lines; update checks for them when the refill step ends.
				if (r < empty) board[r][c] = random.nextInt(fruits.length);
			}
		}
		refillInProgress = true;
		animTime = 0;
	}

	/** A chain of 2 or more, or a line of 4 or more, earns a praise word and a bonus. */
	private static void endChain() {
		// Chain 3 with a longest line of 4 gives max(2, 1) = 2, which means "Superb!" and 100
		// points. A single match of 3 gives 0 and no bonus. The grade is capped at 5.
		int grade = Math.min(praiseWords.length, Math.max(chain - 1, longestLine - 3));
		if (grade <= 0) {
			settle();
			return;
		}
		praise = grade - 1;
		score += 50 * grade;
		levelScore += 50 * grade;
		bonusInProgress = true;
		animTime = 0;
		if (GameActivity.specialSoundEnabled) playSound(praiseSounds[praise]);
	}

	/** The board is still: the level target is checked, and a board with no move is shuffled. */
	private static void settle() {
		// Classic and Score Panic need levelScore of level times 1000, so level 3 needs 3000.
		if ((gameMode == 10 || gameMode == 11) && levelScore >= level * 1000) {
			state = 3;
			levelUpShowing = dialogShowing = true;
			playSound(11);
			return;
		}
		// Continuous derives its level from the total score, so 2500 points gives level 3.
		if (gameMode == 13) level = 1 + score / 1000;
		if (findMove() == null) {
			// update waits SHUFFLE_TIME with the banner showing, then shuffles.
			shuffleInProgress = true;
			animTime = 0;
		}
	}

	/** The same fruits in a new order with a move and no line. */
	static void shuffle() {
		for (int tries = 0; tries < 100; tries++) {
			// A Fisher-Yates shuffle over the 64 cells, with row i / SIZE and column i % SIZE, so
			// the kinds on the board are kept.
			for (int i = SIZE * SIZE - 1; i > 0; i--) {
				int j = random.nextInt(i + 1), kind = board[i / SIZE][i % SIZE];
				board[i / SIZE][i % SIZE] = board[j / SIZE][j % SIZE];
				board[j / SIZE][j % SIZE] = kind;
			}
			// findLines also rewrites cleared here; a shuffle is accepted only with no ready line
			// and at least one move.
			if (!findLines() && findMove() != null) return;
		}
		// After 100 failed tries the fruits are replaced with a whole new board.
		newBoard();
	}

	/** Puts the score into its local table and, with online update on, on the server. */
	static void submitScore() {
		submitInProgress = true;
		submitResult = 0;
		int minutes = GameActivity.timeAttackMinutes;
		// Time Attack maps 5 minutes to 2, 10 to 3 and any other value to 4; other modes use mode
		// minus 10. The values are copied before the thread starts.
		int category = gameMode == 12 ? (minutes == 5 ? 2 : minutes == 10 ? 3 : 4) : gameMode - 10, points = score;
		new Thread(() -> {
			// The local table is updated before the online attempt and whether or not that attempt
			// works.
			GameActivity.addLocalScore(category, points);
			try {
				if (GameActivity.onlineUpdateEnabled) GameActivity.submitOnlineScore(category, Build.MODEL, points);
				// Also reached when online update is off, so the result then reads "Score saved".
				submitResult = 1;
				submitInProgress = false;
			} catch (IOException e) {
				submitResult = 2;
			}
		}).start();
	}

	static void draw(Canvas canvas) {
		Renderer r = GameView.getRenderer();
		// Plain mode or a missing background gives a flat fill.
		if (GameActivity.plainModeEnabled || backgroundBitmap == null) r.drawRect(0, 0, 320, 480, 0xFF12355B, true);
		else r.drawBitmap(backgroundBitmap, 0, 0, 320, 480);
		r.drawBitmap(overlayBitmap, 0, TOP, 320, 320);
		r.drawText("Score " + score, 80, 28, 18, 0xFFFFFFFF);
		r.drawText("Level " + level, 240, 28, 18, 0xFFFFFFFF);
		if (gameMode == 10 || gameMode == 11) r.drawText("Target " + levelScore + " / " + level * 1000, 160, 52, 14, 0xFFFFFFFF);
		if (gameMode != 13 && totalTime > 0) {
			// The bar is 300 units times the fraction left, so 90000 of 180000 gives 150; it turns
			// red below 10 s.
			r.drawRect(10, 62, 300f * displayedTime / totalTime, 8, displayedTime < 10000 ? 0xFFFF5252 : 0xFF69F0AE, true);
			// 75000 ms shows as 1:15.
			r.drawText(displayedTime / 60000 + ":" + String.format("%02d", displayedTime / 1000 % 60), 160, 426, 18, 0xFFFFFFFF);
		}
		// p is the progress of the current step from 0 to 1, held at 1 once the step is over.
		float p = Math.min(1, animTime / STEP_TIME);
		for (int row = 0; row < SIZE; row++) {
			for (int col = 0; col < SIZE; col++) {
				if (board[row][col] < 0) continue;
				float x = col * CELL, y = TOP + row * CELL, size = CELL;
				// The offset shrinks from fall rows to 0 as p reaches 1.
				if (dropInProgress || refillInProgress) y -= fall[row][col] * CELL * (1 - p);
				if (matchInProgress && cleared[row][col]) size = CELL * (1 - p);
				if (swapInProgress) {
					for (int i = 0; i < 4; i += 2) {
						if (swapCells[i] == row && swapCells[i + 1] == col) {
							// The board is already swapped, so each fruit starts at its partner's
							// cell and slides home. For i 0 the partner is swapCells[2], [3]; for
							// i 2 it is [0], [1].
							x += (swapCells[3 - i] - col) * CELL * (1 - p);
							y += (swapCells[2 - i] - row) * CELL * (1 - p);
						}
					}
				}
				r.drawImage(fruits[board[row][col]], x + (CELL - size) / 2, y + (CELL - size) / 2, size, size);
			}
		}
		if (selectedRow >= 0) r.drawRect(selectedCol * CELL, TOP + selectedRow * CELL, CELL, CELL, 0xFFFFFFFF, false);
		if (hintInProgress) {
			r.drawRect(hint[1] * CELL, TOP + hint[0] * CELL, CELL, CELL, 0xFFFFEB3B, false);
			r.drawRect(hint[3] * CELL, TOP + hint[2] * CELL, CELL, CELL, 0xFFFFEB3B, false);
		}
		if (state == 1 && !nextLevelAnimationFinished) banner("Level " + level);
		if (bonusInProgress) banner(praiseWords[praise]);
		if (shuffleInProgress) banner("No moves: shuffle");
		if (state == 2 || state == 3 || state == 4) {
			r.drawRect(30, 90, 260, 350, 0xE0202840, true);
			String title = state == 2 ? (GameActivity.gameSettingsOpen ? "Settings" : "Paused")
					: state == 3 ? "Level complete!" : "Game over";
			r.drawText(title, 160, 128, 24, 0xFFFFFFFF);
			if (state != 2) r.drawText("Score " + score, 160, 200, 20, 0xFFFFEB3B);
			if (state == 4 && GameActivity.scoreSubmitted) {
				// submitResult 0 is pending, 1 is done and 2 is a failure.
				r.drawText(submitResult == 0 ? "Sending score..." : submitResult == 1 ? "Score saved" : "Could not send the score",
						160, 240, 14, 0xFFFFFFFF);
			}
		}
	}

	private static void banner(String text) {
		GameView.getRenderer().drawRect(0, 200, 320, 60, 0xC0000000, true);
		GameView.getRenderer().drawText(text, 160, 240, 28, 0xFFFFEB3B);
	}
}
