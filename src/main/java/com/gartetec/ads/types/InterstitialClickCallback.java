/*
 * Response handler for a click request. On failure with retryOnFailure set, it reissues the same
 * request once through loadClickUrl with retries turned off. Success only logs.
 */
package com.gartetec.ads.types;

import com.gartetec.ads.core.AdLogger;
import com.gartetec.utils.http.ResponseCallback;

import java.net.URI;
import java.util.List;

final class InterstitialClickCallback extends ResponseCallback {

	final InterstitialAd interstitialAd;
	private final boolean retryOnFailure;
	private final URI uri;
	/**
	 * A raw List, passed back unchanged to loadClickUrl on retry.
	 */
	private final List params;
	
	InterstitialClickCallback( InterstitialAd interstitialAd, boolean retryOnFailure, URI uri, List params ) {
		super();
		this.interstitialAd = interstitialAd;
		this.retryOnFailure = retryOnFailure;
		this.uri = uri;
		this.params = params;
	}
	
	
	@Override
	public final void onFailure(Throwable error, String description) {
		if( retryOnFailure ) {
			AdLogger.logExit();
			interstitialAd.loadClickUrl( uri, params, false );
		}
		AdLogger.logEntry();
	}

	
	@Override
	public final void onSuccess(String data) {
		AdLogger.logEntry();
	}
	
}
