/*
 * Handles web view events for a FullScreenAd. Each command syncs the toolbar's back and forward
 * buttons with the web view history and, when duration is nonzero, posts a FullScreenDurationTask.
 * URL overrides are never claimed, and page errors are ignored.
 */
package com.gartetec.ads.types;

import com.gartetec.ads.views.CommandHandler;

import android.os.Handler;

import java.net.URI;

final class FullScreenListenerAdapter implements CommandHandler {

	final FullScreenAd fullScreenAd;
	
	FullScreenListenerAdapter(FullScreenAd fullScreenAd) {
		this.fullScreenAd = fullScreenAd;
	}
	
	
	@Override
	public final void handleCommand(String command) {
		if( fullScreenAd.webView.canGoBack() ) {
			fullScreenAd.toolBar.enableBackButton();
		} else {
			fullScreenAd.toolBar.disableBackButton();
		}
		if( fullScreenAd.webView.canGoForward() ) {
			fullScreenAd.toolBar.enableForwardButton();
		} else {
			fullScreenAd.toolBar.disableForwardButton();
		}
		if (fullScreenAd.duration != 0) {
			// new Handler() binds to the calling thread's looper. Every command posts another
			// task, so several can be pending at once.
			new Handler().postDelayed(new FullScreenDurationTask(fullScreenAd), fullScreenAd.duration);
		}
	}


	@Override
	public final boolean shouldOverrideUrl(URI url, java.util.List<org.apache.http.NameValuePair> parameters) {return false;}

	
	@Override
	public final void onPageError() { }

}
