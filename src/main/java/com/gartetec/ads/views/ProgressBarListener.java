package com.gartetec.ads.views;

/**
 * Told when a ProgressBarWebView's page has loaded completely.
 */
public interface ProgressBarListener {
	void onLoadFinished();
}
