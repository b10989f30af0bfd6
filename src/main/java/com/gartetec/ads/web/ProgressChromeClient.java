/*
 * WebChromeClient that splits page progress into updates and a completion event. A value of 100
 * triggers onProgressComplete and any other value triggers onProgress; with no listener set,
 * nothing is reported. Console messages are marked handled by returning true.
 */
package com.gartetec.ads.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressChromeClient extends WebChromeClient {

	private ProgressListener listener;
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		
		if (progress == 100) {
			if( listener != null ) {
				listener.onProgressComplete();
			}
		} else {
			if( listener != null ) {
				listener.onProgress( progress );
			}
		}
	}
	
	@Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return true;
	}
	
	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}

}
