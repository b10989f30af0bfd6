package com.gartetec.ads.types;

import android.app.Activity;

import com.gartetec.ads.activities.WSAdActivity;

/**
 * The ad's duration is over: a WSAdActivity host is finished.
 */
final class FullScreenDurationTask implements Runnable {

	final FullScreenAd fullScreenAd;

	FullScreenDurationTask( FullScreenAd fullScreenAd ) {
		this.fullScreenAd = fullScreenAd;
	}


	@Override
	public final void run() {
		if( fullScreenAd.context instanceof WSAdActivity ) {
			((Activity) fullScreenAd.context).finish();
		}
	}

}
