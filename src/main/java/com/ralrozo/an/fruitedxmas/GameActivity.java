/*
 * Sets up the full-screen game view, the preferences, the score server address and two main-thread
 * handlers, and holds static state that the other classes read and write. Saved games live in one
 * preferences file with keys per mode. Local high scores live in the settings file and are trimmed
 * to ten rows per category on each add. Online scores come over HTTP on a background thread.
 * onCreate must run first, because every save, load and server call uses the preferences and
 * address it stores.
 */
package com.ralrozo.an.fruitedxmas;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.ralrozo.an.adlibrary2.Ad_BannerView;
import com.ralrozo.an.adlibrary2.Ad_Handler;
import com.ralrozo.an.commonlibrary.GameHelper;
import com.ralrozo.an.commonlibrary.MoreGamesManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class GameActivity extends Activity {

	static boolean gameSettingsOpen, gameSoundEnabled, specialSoundEnabled, onlineUpdateEnabled,
			plainModeEnabled, scoreSubmitted, fromHighscores;
	static int savedGameState, highscoreCategory, highscorePage, timeAttackMinutes = 5;
	static SharedPreferences settings, savedGames;
	static SharedPreferences.Editor settingsEditor;
	static Ad_BannerView menuAdView;
	static Handler startupHandler;
	Handler messageHandler;

	private static GameView gameView;
	private static GameHelper gameHelper;
	private static String scoreServer;

	// High scores: local rows are "score,date", best first; online rows are "name\tscore", null
	// while loading or after a failed load.
	static String[][] localScores = new String[5][0];
	/**
	 * Volatile because the loader thread writes them while the draw code reads them.
	 */
	static volatile String[] onlineScores;
	static volatile boolean onlineLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		settings = getSharedPreferences("fruited2v1.0.0_settings", MODE_PRIVATE);
		settingsEditor = settings.edit();
		savedGames = getSharedPreferences("fruited2v1.0.0_savedgames", MODE_PRIVATE);
		scoreServer = getString(R.string.score_server);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		gameView = new GameView(this);
		gameView.setViewSize(metrics.widthPixels, metrics.heightPixels, true);
		setContentView(gameView);

		// A message with decide "alert" opens the popup it names. Any other message shows the menu
		// banner only on screen 0 in menu state 0, and hides it everywhere else.
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String decide = msg.getData().getString("decide");
				if ("alert".equals(decide)) {
					TouchManager.showPopup(msg.getData().getInt("alert"));
				} else if (GameView.getScreenState() == 0 && GameState.getState() == 0) {
					menuAdView.show();
				} else {
					menuAdView.hide();
				}
			}
		};
		// Only what 5 is acted on: it marks the interstitial as showing and starts the ad handler
		// on the game view.
		startupHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 5) {
					GameView.intsAdShowing = true;
					Ad_Handler.init(GameActivity.this, gameView);
				}
			}
		};
		gameHelper = new GameHelper(this);
		MoreGamesManager.init(this);
		menuAdView = new Ad_BannerView();
	}

	static GameHelper getGameHelper() {
		return gameHelper;
	}

	// Saved games: one per mode, under the mode's prefix.
	static String savedGameKey(int mode, String field) {
		// Modes 10 to 13 pick index 0 to 3, so mode 12 with field score gives a key ending in
		// tm_score. Any other mode throws ArrayIndexOutOfBoundsException.
		return "fruited2v1.0.0_" + new String[] { "cl", "sp", "tm", "cn" }[mode - 10] + "_" + field;
	}

	static void saveGame(int mode, int score, long time, int level, int levelScore) {
		// gamestate 1 marks the save as present. commit writes at once, so the save survives if
		// the process ends right after a pause.
		savedGames.edit().putInt(savedGameKey(mode, "gamestate"), 1).putInt(savedGameKey(mode, "score"), score)
				.putInt(savedGameKey(mode, "levelscore"), levelScore)
				.putLong(savedGameKey(mode, "time"), time).putInt(savedGameKey(mode, "level"), level)
				.putInt(savedGameKey(mode, "minutes"), timeAttackMinutes).commit();
	}

	static void clearSavedGame(int mode) {
		// Only the marker is reset; the other fields stay stored but are overwritten by the next
		// save.
		savedGames.edit().putInt(savedGameKey(mode, "gamestate"), 0).commit();
	}

	/**
	 * These getters read the save of the current GameLogic mode. Without one they give score 0,
	 * time 0, level 1, level score 0 and 5 minutes.
	 */
	static int getSavedScore() {
		return savedGames.getInt(savedGameKey(GameLogic.getGameMode(), "score"), 0);
	}

	static long getSavedTime() {
		return savedGames.getLong(savedGameKey(GameLogic.getGameMode(), "time"), 0);
	}

	static int getSavedLevel() {
		return savedGames.getInt(savedGameKey(GameLogic.getGameMode(), "level"), 1);
	}

	static int getSavedLevelScore() {
		return savedGames.getInt(savedGameKey(GameLogic.getGameMode(), "levelscore"), 0);
	}

	static int getSavedMinutes() {
		return savedGames.getInt(savedGameKey(GameLogic.getGameMode(), "minutes"), 5);
	}

	// High score categories: 0 Classic, 1 Score Panic, 2/3/4 Time Attack 5/10/30 min.
	static void loadLocalScores() {
		for (int i = 0; i < 5; i++) {
			String rows = settings.getString("fruited2v1.0.0_scores" + i, "");
			// The isEmpty check is needed because splitting an empty string yields one empty row,
			// not none.
			localScores[i] = rows.isEmpty() ? new String[0] : rows.split(";");
		}
	}

	/**
	 * Synchronized because submitScore calls it from its own thread.
	 */
	static synchronized void addLocalScore(int category, int score) {
		ArrayList<String> rows = new ArrayList<>(Arrays.asList(localScores[category]));
		rows.add(score + "," + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		// Sorts by the number before the comma, best first. Adding 400 to rows 500 and 300 gives
		// 500, 400, 300, and only the first ten rows are kept.
		rows.sort((a, b) -> Integer.parseInt(b.split(",")[0]) - Integer.parseInt(a.split(",")[0]));
		while (rows.size() > 10) rows.remove(10);
		settingsEditor.putString("fruited2v1.0.0_scores" + category, String.join(";", rows)).commit();
		// Rereads the stored string, so localScores[category] becomes a new array rather than
		// being changed in place.
		loadLocalScores();
	}

	static void loadWeeklyScores() {
		loadOnlineScores("weekly");
	}

	static void loadMonthlyScores() {
		loadOnlineScores("monthly");
	}

	private static void loadOnlineScores(String period) {
		String path = "scores?period=" + period + "&category=" + highscoreCategory + "&page=" + highscorePage;
		// A null table with onlineLoading true makes GameState draw "Loading...". If the load
		// fails, the table stays null once loading ends, and "Could not load the scores" is shown.
		onlineScores = null;
		onlineLoading = true;
		GameState.showRetry = false;
		new Thread(() -> {
			try {
				String reply = callScoreServer(path, null);
				// An empty reply gives an empty array, drawn as "No scores yet"; otherwise there
				// is one row per line.
				onlineScores = reply.isEmpty() ? new String[0] : reply.split("\n");
			} catch (IOException e) {
				GameState.showRetry = true;
			}
			// Cleared after success or failure alike.
			onlineLoading = false;
		}).start();
	}

	static void submitOnlineScore(int category, String name, int score) throws IOException {
		// The body is three lines: category, name and score.
		callScoreServer("submit", category + "\n" + name + "\n" + score);
	}

	/** One request to the score server: a GET, or a POST of body; returns the reply's text. */
	private static String callScoreServer(String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(scoreServer + path).openConnection();
		// A timeout raises SocketTimeoutException, an IOException, so the callers' catch blocks
		// handle a slow server as a failure.
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(5000);
		try {
			// Setting doOutput makes the connection send a POST; with a null body it stays a GET.
			if (body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			// Any status other than 200 is a failure, including other 2xx codes.
			if (connection.getResponseCode() != 200) throw new IOException("score server: " + connection.getResponseCode());
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Copies 1024-byte chunks until read stops returning data.
				for (int n; (n = in.read(buffer)) > 0;) reply.write(buffer, 0, n);
				return reply.toString("UTF-8").trim();
			}
		} finally {
			// Runs on success, on a bad status and on an I/O error.
			connection.disconnect();
		}
	}
}
