/*
 * Click handler for the full-screen close button. It finishes the hosting activity only when the
 * ad's context is a WSAdActivity; with any other context the tap does nothing.
 */
package com.gartetec.ads.types;

import android.app.Activity;
import android.view.View;

import com.gartetec.ads.activities.WSAdActivity;

final class FullScreenCloseListener implements View.OnClickListener {

	final FullScreenAd fullScreenAd;
	
	FullScreenCloseListener( FullScreenAd fullScreenAd ) {
		this.fullScreenAd = fullScreenAd;
	}
	
	
	@Override
	public final void onClick(View v) {
		if( fullScreenAd.context instanceof WSAdActivity ) {
			Activity hostedActivity = (Activity) fullScreenAd.context;
			hostedActivity.finish();
		}
	}

}
