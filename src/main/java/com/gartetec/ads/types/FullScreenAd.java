/*
 * Abstract RelativeLayout that stacks a CommandParseWebView above a bottom toolbar, with a close
 * button at the top right and a progress bar in the centre. Page commands go through
 * FullScreenListenerAdapter, which syncs the toolbar and starts the duration timer. Load progress
 * flows from ProgressChromeClient into FullScreenProgressListener, and close taps go to
 * FullScreenCloseListener. The host activity is finished only when the context is a WSAdActivity.
 * This happens either on a close tap, or when the ad becomes visible again after being hidden
 * while setAllowClose(true) is in effect.
 */
package com.gartetec.ads.types;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartetec.ads.config.Span;
import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.images.ButtonIcon;
import com.gartetec.ads.images.EmbeddedImage;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.views.CommandHandler;
import com.gartetec.ads.views.CommandParseWebView;
import com.gartetec.ads.views.TextProgressBar;
import com.gartetec.ads.views.ToolBar;
import com.gartetec.ads.views.ToolBarButtonListener;
import com.gartetec.ads.web.ProgressChromeClient;
import com.gartetec.utils.DisplayUtils;

public abstract class FullScreenAd extends RelativeLayout {

	protected CommandParseWebView webView;
	protected ImageView closeButton;
	protected Context context;
	/**
	 * Milliseconds. When nonzero, every handled command posts a FullScreenDurationTask after this
	 * delay; 0 disables the timer.
	 */
	protected int duration;
	/**
	 * wasHidden records a change from visible to not visible, and visible starts true in every
	 * constructor.
	 */
	protected boolean wasHidden;
	protected boolean visible;
	/**
	 * Package-visible so the listener adapters can update the toolbar and progress bar.
	 */
	ToolBar toolBar;	
	TextProgressBar progressBar;
	/**
	 * Computed once in initViews from the shorter screen side and reused by setToolBarVisibility.
	 */
	private int toolBarHeight;
	private Span screenSize;
	private boolean allowClose;


	/**
	 * Created by a field initializer, so it is ready before initViews registers it.
	 */
	protected CommandHandler webListener = new FullScreenListenerAdapter( this );
	

	public FullScreenAd(Context context) {
		super(context);
		this.allowClose = false;
		this.duration = 0;
		this.wasHidden = false;
		this.visible = true;
		this.context = context;
		initViews();
	}


	public FullScreenAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.allowClose = false;
		this.duration = 0;
		this.wasHidden = false;
		this.visible = true;
		this.context = context;
		initViews();
	}


	public FullScreenAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.allowClose = false;
		this.duration = 0;
		this.wasHidden = false;
		this.visible = true;
		this.context = context;
		initViews();
	}
	
	
	/**
	 * This field initializer also runs before the constructor bodies, so initViews can attach it
	 * even though it is declared below them.
	 */
	private ToolBarButtonListener toolBarListener = new ToolBarButtonListener() {

		@Override
		public void onToolBarButtonPressed(int buttonId) {
			String url = null;
			switch (buttonId) {
			// After going back there is a page ahead, so forward is enabled. Back is disabled once
			// the history has no earlier entry.
			case ToolBar.BUTTON_BACK:
				webView.goBack();
				toolBar.enableForwardButton();
				if( !webView.canGoBack() ) {
					toolBar.disableBackButton();
				}
				break;
			case ToolBar.BUTTON_FORWARD:
				webView.goForward();
				toolBar.enableBackButton();
				if( !webView.canGoForward() ) {
					toolBar.disableForwardButton();
				}
				break;
			// Stopping a load disables both the stop and forward buttons.
			case ToolBar.BUTTON_STOP:
				webView.stopLoading();
				toolBar.disableStopButton();
				toolBar.disableForwardButton();
				break;
			// getUrl is null before anything has loaded, and in that case the tap does nothing.
			case ToolBar.BUTTON_RELOAD:
				url = webView.getUrl();
				if( url != null ) {
					loadUrl(url);
				}
				break;
			case ToolBar.BUTTON_LOCATION:
				break;
			}
		}
	};
	

	private void initViews() {
		toolBar = new ToolBar(context);
		// The fixed id 11 is what the web view's ABOVE rule anchors to.
		toolBar.setId(11);
		toolBar.setVisibility( View.GONE );
		screenSize = DisplayUtils.getScreenSize( context );
		// Example: a shorter side of 1080 px gives (int)(0.12037037312984467 × 1080) = 130 px.
		toolBarHeight = (int)(0.12037037312984467 * screenSize.getMin());
		int toolBarWidth = ViewGroup.LayoutParams.FILL_PARENT;

		RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams( toolBarWidth, toolBarHeight );
		toolbarParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		toolBar.setLayoutParams( toolbarParams );
		toolBar.setOnButtonClickListener( toolBarListener );
		toolBar.enableReloadButton();
		addView(toolBar);
		
		webView = new CommandParseWebView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ABOVE, toolBar.getId());
		addView(webView, layoutParams);

		closeButton = new ImageView(context);
		closeButton.setVisibility(View.GONE);
		closeButton.setImageDrawable( EmbeddedImage.getInstance().getDrawable(context, ButtonIcon.GENERIC_CLOSE_BUTTON) );
		// The close button is a 27 dp square, inset 10 dp from the top and right edges, and starts
		// hidden.
		LayoutParams closeParams = new LayoutParams( (int)DisplayUtils.dpToPx( 27, context ), (int)DisplayUtils.dpToPx( 27, context ) );
		closeParams.setMargins(0, (int)DisplayUtils.dpToPx( 10, context ), (int)DisplayUtils.dpToPx( 10, context ), 0);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(closeParams);
		closeButton.setOnClickListener( new FullScreenCloseListener(this) );
		addView(closeButton);

		progressBar = new TextProgressBar(context);
		LayoutParams progressParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView( progressBar, progressParams );
		
		// Progress values go through FullScreenProgressListener, which shows the bar while loading
		// and hides it at 100.
		ProgressChromeClient chromeClient = new ProgressChromeClient();
		chromeClient.setListener( new FullScreenProgressListener(this) );
		webView.setWebChromeClient(chromeClient);
		
		webView.setWebViewLoadingListener( webListener );

		// Initial state: progress bar, toolbar and close button hidden, and a black background.
		// Subclasses change these after construction.
		progressBar.setVisibility(View.GONE);
		setToolBarVisibility(false);
		setCloseButtonVisibility(false);
		setTransparent( false );
	}


	public final void loadUrl(final String url) {
		webView.loadUrl(url);
	}
	
	
	public void setCloseButtonVisibility(boolean isVisible) {
		if (isVisible) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Each call replaces the toolbar's layout params. The hidden case also sets the height to 0,
	 * not just GONE.
	 */
	public void setToolBarVisibility(boolean isVisible) {
		if (isVisible) {
			RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, toolBarHeight);
			toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolBar.setLayoutParams(toolbarParams);
			toolBar.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, 0);
			toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolBar.setLayoutParams(toolbarParams);
			toolBar.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Trace: visible starts true, and any non-VISIBLE change sets wasHidden. A later VISIBLE
	 * change finishes the host only if allowClose is set and the context is a WSAdActivity.
	 * Otherwise it just sets visible.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			visible = true;
			if (wasHidden && allowClose) {
				if (context instanceof WSAdActivity) {
					((Activity) context).finish();
				}
			}
		} else {
			if (visible) {
				wasHidden = true;
			}
			visible = false;
		}
	}

	
	/**
	 * Used as a Handler.postDelayed delay in milliseconds; 0 means no timer.
	 */
	public void setDuration(int aDuration) {
		duration = aDuration;
	}

	
	public void setTransparent(boolean transparent) {
		if( transparent ) {
			this.setBackgroundColor( Color.TRANSPARENT );
			this.webView.setBackgroundColor( Color.TRANSPARENT );
		} else {
			this.setBackgroundColor( Color.BLACK );
			this.webView.setBackgroundColor( Color.BLACK );
		}
	}
	
	
	/**
	 * When true, the ad finishing its host becomes possible on a return to visibility after it was
	 * hidden.
	 */
	protected final void setAllowClose(boolean allowClose) {
		this.allowClose = allowClose;
	}
	
	
	/**
	 * Detaches and destroys only the web view, logging any exception. The toolbar, close button
	 * and progress bar stay attached.
	 */
	public void destroy() {		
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
