package com.gartetec.ads.core;

/**
 * Result of AdClient.requestAd, called on the request's own thread.
 */
public interface AdRequestCallback {
	void onAdResponse(String response);
	void onAdFailed(Throwable error);
}
