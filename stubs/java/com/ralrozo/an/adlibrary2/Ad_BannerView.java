package com.ralrozo.an.adlibrary2;

/** Stand-in for the ad library's banner: no view, only whether it would be on screen. */
public final class Ad_BannerView {

	public boolean visible;

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
	}
}
