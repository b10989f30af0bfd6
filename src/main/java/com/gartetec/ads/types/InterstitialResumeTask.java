package com.gartetec.ads.types;

/**
 * The interstitial was shown again after a hide: it closes.
 */
final class InterstitialResumeTask implements Runnable {

	final InterstitialAd interstitialAd;

	InterstitialResumeTask( InterstitialAd interstitialAd ) {
		this.interstitialAd = interstitialAd;
	}


	@Override
	public final void run() {
		interstitialAd.closeAd();
	}

}
