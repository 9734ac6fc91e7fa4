package com.ralrozo.an.adlibrary2;

/**
 * Stand-in for the ad library's interstitial helper: only the listener interface that
 * GameView implements. No ad network is reached.
 */
public class IGT_Ad_IntsDataHelper {

	public interface IGT_IntsAdListener {
		void IntsBgScrClose();
		void IntsBgScrStart();
		void IntsStartUpAdSkiped();
		void IntsAdClosed();
		void IntsAdDisplayed();
	}
}
