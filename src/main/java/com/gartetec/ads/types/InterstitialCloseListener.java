/*
 * Routes close-button taps to InterstitialAd.closeAd, so a subclass that overrides closeAd changes
 * what a tap does.
 */
package com.gartetec.ads.types;

import android.view.View;

final class InterstitialCloseListener implements View.OnClickListener {

	final InterstitialAd interstitialAd;
	
	InterstitialCloseListener( InterstitialAd interstitialAd ) {
		this.interstitialAd = interstitialAd;
	}
	
	
	@Override
	public final void onClick(View v) {
		interstitialAd.closeAd();
	}

}
