/*
 * Bridges CommandParseWebView events to a BannerAd. A command counts as a successful load and
 * resets the counters. A page error hides the banner and starts a retry. URL overrides are
 * delegated to the banner's listener.
 */
package com.gartetec.ads.types;

import android.view.View;

import com.gartetec.ads.views.CommandHandler;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

final class BannerListenerAdapter implements CommandHandler {

	final BannerAd banner;
	
	BannerListenerAdapter( BannerAd banner ) {
		this.banner = banner;
	}
	
	
	@Override
	public final void handleCommand(String command) {
		// After onPageError sets errorOccurred, commands are ignored until something clears it
		// (hideIfOffline does).
		if( banner.errorOccurred ) return;
		
		// retryCount always resets here, but refreshCount resets only while the banner is not
		// paused.
		banner.retryCount = 0;
		if( !banner.paused ) {
			banner.refreshCount = 0;
		}

		if( banner.listener != null ) {
			banner.listener.onLoaded( command );
		}
	}


	@Override
	public final void onPageError() {
		// Setting errorOccurred makes handleCommand ignore commands until hideIfOffline clears it.
		// retryLoad(true) then reloads up to three times before falling back to a scheduled
		// refresh.
		banner.setVisibility(View.INVISIBLE);
		banner.errorOccurred = true;
		banner.retryLoad( true );
	}

	
	@Override
	public final boolean shouldOverrideUrl(URI url, List<NameValuePair> params) {
		// Returns false when the banner has no listener.
		boolean result = false;
		if( banner.listener != null ) {
			result = banner.listener.handleUrl(url, params);
		}
		return result;
	}

}
