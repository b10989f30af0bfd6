package com.gartetec.ads.core;

import android.os.Bundle;

/**
 * Set by the host through InterstitialManager.setListener; told when a preloaded interstitial
 * has loaded and its WSAdActivity is being started with these extras.
 */
public interface InterstitialListener {
	void onInterstitialLoaded(Bundle extras);
}
