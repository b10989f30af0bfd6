package com.gartetec.ads;

import android.view.View;

import com.gartetec.ads.core.CloseListener;

/**
 * One scoped broadcast of the banner: bannerFadeout hides it, disableAdRotate pauses its
 * refreshes, showBanner shows and resumes it, reloadBanner loads it again.
 */
final class BannerActionListener implements CloseListener {
	final WSAdBanner banner;
	private final String action;

	BannerActionListener(WSAdBanner banner, String action) {
		this.banner = banner;
		this.action = action;
	}

	@Override
	public final void onBroadcast() {
		if (action.equals("bannerFadeout")) {
			banner.setVisibility(View.INVISIBLE);
		} else if (action.equals("disableAdRotate")) {
			banner.paused = true;
		} else if (action.equals("showBanner")) {
			banner.paused = false;
			banner.setVisibility(View.VISIBLE);
			banner.resumeRefresh();
		} else {
			banner.initWebView();
		}
	}
}
