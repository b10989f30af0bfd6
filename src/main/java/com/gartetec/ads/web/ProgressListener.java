package com.gartetec.ads.web;

/**
 * Page load progress from ProgressChromeClient: below 100 through onProgress, 100 through
 * onProgressComplete.
 */
public interface ProgressListener {
	void onProgress(int progress);
	void onProgressComplete();
}
