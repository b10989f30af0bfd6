/*
 * RelativeLayout that shows a web view inside a rounded dark container, with a close button
 * overlapping the container's top-right corner. Clicker-path URLs are claimed through
 * InterstitialListenerAdapter and sent separately by HttpRequester; InterstitialClickCallback
 * retries a failed request once. Closing finishes the host only when the context is a
 * WSAdActivity. Becoming visible again after being hidden posts an InterstitialResumeTask after
 * 400 ms.
 */
package com.gartetec.ads.types;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.images.ButtonIcon;
import com.gartetec.ads.images.EmbeddedImage;
import com.gartetec.ads.views.CommandHandler;
import com.gartetec.ads.views.ProgressBarWebView;
import com.gartetec.ads.web.ClickInterceptClient;
import com.gartetec.utils.DisplayUtils;
import com.gartetec.utils.http.HttpRequester;
import com.gartetec.utils.http.RequestParams;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

public class InterstitialAd extends RelativeLayout {

	public Context context;
	protected RelativeLayout container;
	protected ImageView closeButton;
	protected ProgressBarWebView webView;
	protected boolean wasHidden;
	protected boolean visible;
	protected CommandHandler webListener;

	public InterstitialAd(Context context) {
		super(context);
		this.wasHidden = false;
		// visible starts false, so wasHidden becomes true only after the view has actually been
		// visible and then hidden.
		this.visible = false;
		this.webListener = new InterstitialListenerAdapter( this );
		this.context = context;
		init();
	}
	
	/**
	 * Accepts a prebuilt web view; initLayout creates one only when this argument is null.
	 */
	public InterstitialAd(Context context, ProgressBarWebView webView) {
		super(context);
		this.wasHidden = false;
		this.visible = false;
		this.webListener = new InterstitialListenerAdapter( this );
		this.context = context;
		this.webView = webView;
		init();
	}

	
	/**
	 * init and the layout methods are called from the constructor. A subclass override therefore
	 * runs before that subclass's own field initializers.
	 */
	protected void init() {
		initLayout();
	}
	
	
	protected void initLayout() {
		container = new RelativeLayout(context);
		// Id 100 is the anchor for the close button's ALIGN_RIGHT and ALIGN_TOP rules.
		container.setId(100);
		layoutContainer();
		GradientDrawable shape = new GradientDrawable();
		// The corner radius of 8 is in pixels, while the padding below is converted from 5 dp.
		shape.setCornerRadius(8);
		shape.setColor( Color.rgb(32, 29, 28) );
		container.setBackgroundDrawable(shape);
		int padding = (int) DisplayUtils.dpToPx(5, context);
		container.setPadding(padding, padding, padding, padding);
		addView(container);

		closeButton = new ImageView(context);
		closeButton.setImageDrawable( EmbeddedImage.getInstance().getDrawable(context, ButtonIcon.INTERSTITIAL_CLOSE_BUTTON) );
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams( (int)DisplayUtils.dpToPx( 30, context ), (int)DisplayUtils.dpToPx( 30, context ) );
		// The negative top and right margins (5 dp and 12 dp) push the 30 dp button past the
		// container's corner so that it overlaps the edge.
		closeParams.setMargins(0, -(int)DisplayUtils.dpToPx( 5, context ), -(int)DisplayUtils.dpToPx( 12, context ), 0);
		closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 100);
		closeParams.addRule(RelativeLayout.ALIGN_TOP, 100);
		closeButton.setLayoutParams(closeParams);

		closeButton.setOnClickListener( new InterstitialCloseListener(this) );
		addView(closeButton);

		if( webView == null ) {
			webView = new ProgressBarWebView( context );
		}
		// The id, scroll bars and listener are applied whether the web view was passed in or
		// created here.
		webView.setId( 101 );
		webView.configureScrollBars();
		webView.setWebViewLoadingListener( webListener );
		layoutWebView();
		container.addView(webView);
	}


	protected void layoutContainer() {
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT );
		params.addRule( RelativeLayout.CENTER_IN_PARENT );
		container.setLayoutParams(params);
	}


	protected void layoutWebView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT );
		webView.setLayoutParams(params);
	}

		
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			visible = true;
			if (wasHidden) {
				// The 400 ms delay uses a Handler bound to the calling thread's looper.
				new Handler().postDelayed(new InterstitialResumeTask( this ), 400);
			}
		} else {
			if (visible) {
				wasHidden = true;
			}
			visible = false;
		}
	}

	
	protected void closeAd() {
		if( context instanceof WSAdActivity ) {
			Activity activity = (Activity) context;
			activity.finish();
		}
	}

	
	/**
	 * Returns true, and fires the click request, only for clicker paths; every other URL returns
	 * false.
	 */
	protected final boolean handleUrl( URI url, List<NameValuePair> params ) {
		String path = url.getPath();
		if( ClickInterceptClient.isClickerPath(path) ) {
			loadClickUrl( url, params, true );
			return true;
		}
		return false;
	}
	
	
	/**
	 * The callback gets retryOnFailure and calls back here with false on failure, so one click
	 * sends at most two requests.
	 */
	protected final void loadClickUrl( URI url, List<NameValuePair> params, boolean retryOnFailure ) {
		RequestParams requestParams = new RequestParams();
		for( NameValuePair param : params ) {
			requestParams.add(param.getName(), param.getValue());
		}
		
		HttpRequester requester = new HttpRequester();
		requester.request( DisplayUtils.formatUri(url), requestParams, new InterstitialClickCallback( this, retryOnFailure, url, params ) );
	}

	
	/**
	 * Sets webView to null once destroyWebView returns, so later calls skip the body. If an
	 * exception is thrown first, it is logged and the field stays set.
	 */
	public void destroy() {
		if( this.webView != null ) {
			synchronized (this.webView) {
				if( this.webView != null ) {
					try {
						this.container.removeView(this.webView);
						this.webView.removeAllViews();
						this.webView.destroyWebView();
						this.webView = null;
					} catch( Exception e ) {
						AdLogger.warning( "Interstitial ad destroyed exception" );
					}
				}
			}
		}
	}

}
