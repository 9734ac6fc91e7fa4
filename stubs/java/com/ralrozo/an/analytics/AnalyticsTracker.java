package com.ralrozo.an.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics library: a tracked page is only logged. */
public final class AnalyticsTracker {

	public static void trackPage(Context context, String page) {
		Log.i("AnalyticsTracker", "page " + page);
	}
}
