/*
 * Carries one interstitial's web view, extras and ready flag for InterstitialManager, and
 * LaunchTask reads the web view from it. ready starts false, and only markReady sets it.
 */
package com.gartetec.ads.core;

import android.os.Bundle;

import com.gartetec.ads.views.ProgressBarWebView;

public final class AdHolder {
	ProgressBarWebView webView;
	Bundle extras;
	boolean ready;
	final InterstitialManager registry;
	
	public AdHolder(InterstitialManager registry) {
		this.registry = registry;
		this.ready = false;
	}
	
	public final ProgressBarWebView getWebView() {
		return this.webView;
	}
	public final Bundle getExtras() {
		return this.extras;
	}
	public final boolean isReady() {
		return this.ready;
	}
	public final void markReady() {
		this.ready = true;
	}
}
