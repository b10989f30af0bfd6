package com.gartetec.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.web.ProgressChromeClient;

/**
 * A WebView with a frame and progress bar to indicate loading of the page
 */
public class ProgressBarWebView extends RelativeLayout {
	ProgressBarListener loadingListener;
	
	protected CommandParseWebView webView;
	TextProgressBar progressBar;
	
	/**
	 * Constructor calls default super and initViews
	 * @param context	Current context
	 */
	public ProgressBarWebView(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * Constructor calls super with given attributes and initViews
	 * @param context	Current context
	 * @param attr	Custom attributes
	 */
	public ProgressBarWebView(Context context, AttributeSet attr) {
		super(context, attr);
		initViews(context);
	}
	
	/**
	 * Constructor calls super with given attributes and style and initViews
	 * @param context	Current context
	 * @param attrs	Custom attributes
	 * @param defStyle	Custom style
	 */
	public ProgressBarWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * The progress bar is added after the web view, so it draws centered on top of the page.
	 */
	private void initViews(Context context) {
		webView = new CommandParseWebView(this);
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(webView, layout);
		
		progressBar = new TextProgressBar(context);
		LayoutParams pLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pLP.addRule(CENTER_IN_PARENT);
		this.addView(progressBar, pLP);

		ProgressChromeClient chromeClient = new ProgressChromeClient();
		chromeClient.setListener(new ProgressBarWebViewListener(this));
		webView.setWebChromeClient(chromeClient);
		
		// The bar starts hidden and is shown only through setProgressBarVisibility(true).
		setProgressBarVisibility(false);
		
		this.setBackgroundColor(Color.BLACK);
		webView.setBackgroundColor(Color.BLACK);
	}
	
	/**
	 * Set the listener for progress bar events
	 * @param listener
	 */
	public void setProgressBarLoadingListener(ProgressBarListener listener) {
		loadingListener = listener;
	}
	
	/**
	 * Loads a webpage into the webView
	 * @param url	URL link for webpage to be loaded.
	 */
	public final void loadPage(String url) {
		AdLogger.logEntry();
		webView.loadUrl(url);
	}
	
	public void setProgressBarVisibility(boolean visible) {
		if (visible)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}
	
	public final void configureScrollBars()
	{
		webView.configureScrollBars();
	}
	
	/**
	 * Set the default page size for the JavaScript WebView (to calculate window.innerWidth/Height)
	 * @param width
	 * @param height
	 */
	public void setJavaScriptInterfaceDefaultWebViewSize(int width, int height) {
		webView.setJavaScriptInterfaceDefaultWebViewSize(width, height);
	}
	
	/**
	 * Set the loading listener of the web view
	 * @param listener
	 */
	public void setWebViewLoadingListener(CommandHandler listener) {
		webView.setWebViewLoadingListener(listener);
	}
	
	/**
	 * After this, webView is null, and loadPage() and the other delegating methods would throw
	 * NullPointerException if called.
	 */
	public final void destroyWebView() {
		if (webView == null) return;
		
		// The null check is repeated inside the lock, so only one caller destroys the view.
		// Exceptions are logged and swallowed, and if one occurs, webView stays non-null.
		synchronized (webView) {
			if (webView != null) {
				try {
					removeView(webView);
					webView.removeAllViews();
					webView.destroy();
					webView = null;
				} catch (Exception e) {
					AdLogger.warning("ProgressBarWebView destroyed exception");
				}
			}
		}
	}
}
