package com.ralrozo.an.adlibrary2;

import android.app.Activity;
import android.util.Log;

import com.ralrozo.an.adlibrary2.IGT_Ad_IntsDataHelper.IGT_IntsAdListener;

/**
 * Stand-in for the ad library's handler. There is no ad network: there is no start-up ad, an
 * interstitial is "shown" and closed at once through the listener, and the banner is a flag.
 */
public final class Ad_Handler {

	private static IGT_IntsAdListener listener;
	static final Ad_BannerView banner = new Ad_BannerView();

	public static void init(Activity activity, IGT_IntsAdListener adListener) {
		listener = adListener;
		listener.IntsStartUpAdSkiped();
	}

	public static void ad_ints_displayAd() {
		if (listener == null) return;
		Log.i("Ad_Handler", "interstitial shown");
		listener.IntsAdDisplayed();
		listener.IntsAdClosed();
	}

	public static void ad_ban_showAdView() {
		banner.show();
	}

	public static void ad_ban_hideAdView() {
		banner.hide();
	}
}
