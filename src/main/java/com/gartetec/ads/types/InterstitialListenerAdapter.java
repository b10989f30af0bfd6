/*
 * Handles web view events for an InterstitialAd. URL overrides are claimed only when the ad's
 * handleUrl accepts them, which means clicker paths. Commands and page errors are ignored.
 */
package com.gartetec.ads.types;

import com.gartetec.ads.views.CommandHandler;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

final class InterstitialListenerAdapter implements CommandHandler {

	final InterstitialAd interstitialAd;
	
	InterstitialListenerAdapter(InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}
	
	
	@Override
	public final boolean shouldOverrideUrl( URI url, List<NameValuePair> params ) {
		boolean isHandled = false;
		if( interstitialAd.handleUrl(url, params) ) {
			isHandled = true;
		}
		return isHandled;
	}


	@Override
	public final void handleCommand(String command) { }
	@Override
	public final void onPageError() { }

}
