/*
 * Abstract RelativeLayout that hosts a CommandParseWebView filling the whole layout and keeps
 * load-retry and refresh bookkeeping. Web view events arrive through a BannerListenerAdapter,
 * which resets the counters on commands and calls retryLoad on page errors. Outcomes are forwarded
 * to an optional BannerListener that subclasses set with setListener. reload, scheduleRefresh and
 * destroy all route to onRefresh, an empty hook that subclasses override.
 */
package com.gartetec.ads.types;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.views.CommandHandler;
import com.gartetec.ads.views.CommandParseWebView;

import org.apache.http.util.EncodingUtils;

public abstract class BannerAd extends RelativeLayout {

	public Context context;
	protected CommandParseWebView webView;

	/**
	 * paused, errorOccurred, retryCount and refreshCount are read and reset directly by
	 * BannerListenerAdapter, which is why they are not private.
	 */
	public boolean paused;
	boolean errorOccurred;
	int retryCount;
	int refreshCount;

	BannerListener listener;
	/**
	 * Field initializers run before the constructor bodies, so the adapter already exists when
	 * initWebView registers it.
	 */
	private CommandHandler webListener = new BannerListenerAdapter( this );

	
	public BannerAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.paused = false;
		this.errorOccurred = false;
		this.retryCount = 0;
		this.refreshCount = 0;
		this.context = context;
		initWebView();
	}


	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paused = false;
		this.errorOccurred = false;
		this.retryCount = 0;
		this.refreshCount = 0;
		this.context = context;
		initWebView();
	}


	public BannerAd(Context context) {
		super(context);
		this.paused = false;
		this.errorOccurred = false;
		this.retryCount = 0;
		this.refreshCount = 0;
		this.context = context;
		initWebView();
	}
	
	
	private void initWebView() {
		webView = new CommandParseWebView( this );
		webView.configureCache();
		webView.setWebViewLoadingListener( webListener );
		webView.configureScrollBars();
		
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		params.addRule( RelativeLayout.CENTER_IN_PARENT );
		webView.setLayoutParams(params);
		
		addView(webView);
	}


	/**
	 * Trace with retry true: the first three calls raise retryCount to 1, 2 and 3, and each calls
	 * reload. The fourth call resets retryCount to 0, raises refreshCount, schedules a refresh and
	 * reports onLoadFailed. Once refreshCount reaches 20, only onLoadFailed is reported. With
	 * retry false, the reload branch is skipped.
	 */
	protected final void retryLoad( boolean retry ) {
		if( retry && retryCount < 3 ) {
			retryCount++;
			reload();
		} else {
			if( refreshCount < 20 ) {
				retryCount = 0;
				refreshCount++;
				// 180000 ms is three minutes. The base scheduleRefresh ignores the delay and calls
				// onRefresh at once, so only an override can apply it.
				scheduleRefresh( 180000 );
				if( listener != null ) listener.onLoadFailed();
			} else {
				if( listener != null ) listener.onLoadFailed();
			}
		}
	}
	
	
	protected final void setListener( BannerListener listener ) {
		this.listener = listener;
	}
	
	
	/**
	 * Any exception from the web view is logged and swallowed, so a failed call produces no
	 * listener callback from here.
	 */
	protected final void loadUrl( String url ) {
		try {
			webView.loadUrl( url );
		} catch ( Exception e ) {
			AdLogger.warning( "LoadURL exception" );
		}
	}


	/**
	 * Any exception during encoding or posting is logged and swallowed, so no listener callback is
	 * sent from here.
	 */
	protected final void postUrl( String url, String params ) {
		AdLogger.logEntry();
		
		try {
			byte[] postData = EncodingUtils.getBytes(params, "BASE64");
			webView.postUrl(url, postData);
		} catch (Exception e) {
			AdLogger.severe( "Load banner error" );
		}
	}
	
	
	protected void reload() { onRefresh(); }
	protected void scheduleRefresh(long delay) { onRefresh(); }
	protected void onRefresh() { }

	/**
	 * A null NetworkInfo counts as offline. The method can hide the banner but never shows it. It
	 * clears errorOccurred in every case, which lets BannerListenerAdapter handle commands again.
	 */
	protected void hideIfOffline() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if( !connected ) {
			this.setVisibility(View.INVISIBLE);
		}
		this.errorOccurred = false;
	}
	
	
	/**
	 * Runs the onRefresh hook first, then detaches and destroys the web view while holding its
	 * lock. Exceptions are logged, and the webView field stays assigned afterwards.
	 */
	public void destroy() {
		onRefresh();
		
		if( this.webView != null ) {
			synchronized (this.webView) {
				if( this.webView != null ) {
					try {
						this.removeView(this.webView);
						this.webView.removeAllViews();
						this.webView.destroy();
					} catch( Exception e ) {
						AdLogger.warning( "CommandParseWebView destroyed exception" );
					}
				}
			}
		}
	}
	
}
