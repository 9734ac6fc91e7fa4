package com.ralrozo.an.commonlibrary;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * Stand-in for the game-services helper. Sign-in can't be had here, so the player is never
 * signed in and achievements and leaderboards only say so. Sharing uses the real share sheet.
 */
public final class GameHelper {

	private final Activity activity;

	public GameHelper(Activity activity) {
		this.activity = activity;
	}

	private void notSignedIn(String what) {
		Toast.makeText(activity, "Not signed in to game services: " + what, Toast.LENGTH_SHORT).show();
	}

	public void showAchievements() {
		notSignedIn("achievements");
	}

	public void showLeaderboards() {
		notSignedIn("leaderboards");
	}

	public void showLeaderboard(String id) {
		notSignedIn("leaderboard " + id);
	}

	public void share(String text, Activity from) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		from.startActivity(Intent.createChooser(send, "Share"));
	}
}
