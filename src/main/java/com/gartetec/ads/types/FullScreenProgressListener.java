/*
 * Mirrors page-load progress onto the FullScreenAd's progress bar. Partial updates show the bar
 * with the current value, and completion hides it.
 */
package com.gartetec.ads.types;

import android.view.View;

import com.gartetec.ads.web.ProgressListener;

final class FullScreenProgressListener implements ProgressListener {

	final FullScreenAd fullScreenAd;
	
	FullScreenProgressListener( FullScreenAd fullScreenAd ) {
		this.fullScreenAd = fullScreenAd;
	}
	
	
	/**
	 * ProgressChromeClient calls this for every value except 100.
	 */
	@Override
	public final void onProgress(int progress) {
		fullScreenAd.progressBar.setVisibility(View.VISIBLE);
		fullScreenAd.progressBar.setProgress(progress);
	}

	
	@Override
	public final void onProgressComplete() {
		fullScreenAd.progressBar.setVisibility(View.GONE);
	}

}
