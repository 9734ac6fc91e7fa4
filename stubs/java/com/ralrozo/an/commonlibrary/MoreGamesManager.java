package com.ralrozo.an.commonlibrary;

import android.app.Activity;
import android.app.AlertDialog;

/** Stand-in for the maker's "more games" list: a plain dialog with nothing to fetch. */
public final class MoreGamesManager {

	private static Activity activity;
	private static AlertDialog dialog;

	public static void init(Activity a) {
		activity = a;
	}

	public static void showMoreGames() {
		dialog = new AlertDialog.Builder(activity).setTitle("More games")
				.setMessage("No other games are listed here.")
				.setPositiveButton("Close", null).show();
	}

	public static boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}
}
