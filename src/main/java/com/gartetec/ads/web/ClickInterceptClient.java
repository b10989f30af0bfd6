package com.gartetec.ads.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetec.ads.core.AdCommandHandler;
import com.gartetec.ads.core.AdLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class ClickInterceptClient extends WebViewClient {

	/**
	 * Compiled once and shared across all instances. matches() requires the whole path to fit the
	 * pattern.
	 */
	private static final Pattern CLICKER_PATH = Pattern.compile("/kernel/v\\d+/[a-zA-Z0-9_-]+/clicker", Pattern.CASE_INSENSITIVE);

	/**
	 * Both this view and its context are handed to processCommands for every non-cmd URL.
	 */
	private View hostView;
	private PageEventListener listener;
	
	public ClickInterceptClient(View hostView) {
		this.hostView = hostView;
	}


	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdLogger.logEntry();
		boolean result = false;
		if( url.startsWith("cmd://") ) {
			AdLogger.logEntry();
			return true;
		}
		
		URI uri;
		try {
			// The query is percent-decoded once, by URLEncodedUtils below. A syntax failure, such as
			// a broken %-escape, returns false, so the WebView loads the URL itself.
			uri = new URI(url);
		} catch (URISyntaxException e) {
			AdLogger.warning("Parse URI error");
			return false;
		}
		
		List<NameValuePair> params;
		try {
			params = URLEncodedUtils.parse(uri, "UTF-8");
		} catch (Exception e) {
			AdLogger.severe("WebViewClient parse URI error");
			return false;
		}
		// Runs before both the listener and processCommands receive the same parameter list.
		AdCommandHandler.getInstance().padWsInfo(params);
		
		// The URL is claimed if either the listener or processCommands returns true.
		// processCommands still runs even when the listener already claimed it.
		if( listener != null ) {
			result = listener.handleUrl(uri, params );
		}

		AdCommandHandler handler = AdCommandHandler.getInstance();
		// The clicker flag comes from the same path match that InterstitialAd.handleUrl uses.
		boolean returnResult = handler.processCommands(hostView.getContext(), hostView, view.hashCode(), params, isClickerPath(uri.getPath()), null);
		if( returnResult ) {
			result = true;
		}
		
		return result;
	}


	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if( listener != null ) {
			listener.onPageStarted();
		}
		// The listener is notified before the superclass hook, and the same order holds for the
		// finished and error events.
		super.onPageStarted(view, url, favicon);
	}


	@Override
	public final void onPageFinished(WebView view, String url) {
		if( listener != null ) {
			listener.onPageFinished(url);
		}
		super.onPageFinished(view, url);
	}

	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if( listener != null ) {
			listener.onError();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}


	/**
	 * True for paths like /kernel/v<digits>/<id>/clicker, ignoring case. /kernel/v2/ab_c/clicker
	 * matches; /kernel/v/x/clicker and a link with no path (tel:, mailto:) do not.
	 */
	public static boolean isClickerPath(String path) {
		return path != null && CLICKER_PATH.matcher(path).matches();
	}


	public final void setListener( PageEventListener listener ) {
		this.listener = listener;
	}

}
