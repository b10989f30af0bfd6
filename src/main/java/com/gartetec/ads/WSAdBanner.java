package com.gartetec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.gartetec.ads.core.AdClient;
import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.core.AppListReporter;
import com.gartetec.ads.core.BroadcastManager;
import com.gartetec.ads.types.BannerAd;
import com.gartetec.ads.types.BannerListener;
import com.gartetec.utils.DisplayUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The host's banner view. Once it has a size it loads the banner page (system property
 * "wsad.banner_url") with the AdClient query for that size in dp, shows it when the page has
 * loaded and hides it on a page error, retrying as BannerAd.retryLoad says. Its web view's hash
 * scopes the broadcasts that hide, pause, show and reload it.
 */
public class WSAdBanner extends BannerAd implements BannerListener {

	static final String[] ACTIONS = { "bannerFadeout", "disableAdRotate", "showBanner", "reloadBanner" };

	private final Handler handler = new Handler();
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// A paused banner does not refresh; the refresh runs when showBanner resumes it.
			if (paused) {
				refreshMissed = true;
			} else {
				reload();
			}
		}
	};
	private BroadcastReceiver[] receivers;
	private boolean reloadPending = false;
	private boolean refreshMissed = false;
	private int adWidth;
	private int adHeight;

	public WSAdBanner(Context context) {
		super(context);
		setListener(this);
	}

	public WSAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setListener(this);
	}

	public WSAdBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setListener(this);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		adWidth = (int) DisplayUtils.pxToDp(width, context);
		adHeight = (int) DisplayUtils.pxToDp(height, context);
		if (width > 0 && height > 0) {
			reload();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		receivers = new BroadcastReceiver[ACTIONS.length];
		BroadcastManager manager = new BroadcastManager(context, webView.hashCode());
		for (int i = 0; i < ACTIONS.length; i++) {
			receivers[i] = manager.registerScopedReceiver(ACTIONS[i], new BannerActionListener(this, ACTIONS[i]));
		}
		AppListReporter.getInstance().report(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		unregisterReceivers();
		super.onDetachedFromWindow();
	}

	@Override
	public void destroy() {
		unregisterReceivers();
		super.destroy();
	}

	private void unregisterReceivers() {
		if (receivers != null) {
			for (BroadcastReceiver receiver : receivers) {
				context.unregisterReceiver(receiver);
			}
			receivers = null;
		}
	}

	/**
	 * Loads the banner page now, hidden first while offline.
	 */
	@Override
	protected void reload() {
		refreshMissed = false;
		hideIfOffline();
		try {
			String wsinfo = new AdClient(context).buildUrlWithSize(adWidth, adHeight);
			loadUrl(String.format("%s?%s=%s", System.getProperty("wsad.banner_url"), "wsinfo", URLEncoder.encode(wsinfo, "UTF-8")));
		} catch (Exception e) {
			AdLogger.warning("Banner URL error");
		}
	}

	@Override
	protected void scheduleRefresh(long delay) {
		onRefresh();
		handler.postDelayed(refreshTask, delay);
	}

	/**
	 * Cancels the pending refresh, if any.
	 */
	@Override
	protected void onRefresh() {
		handler.removeCallbacks(refreshTask);
	}

	/**
	 * Vertical part only: 48 at the top, 80 at the bottom, as the expando ad reads it.
	 */
	@Override
	public int getGravity() {
		return super.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
	}

	public void setAdLoadFailed(boolean retryNow) {
		setVisibility(View.INVISIBLE);
		retryLoad(retryNow);
	}

	/**
	 * A click opened or queued a full-screen ad: the banner loads a fresh ad behind it.
	 */
	public void initWebView() {
		reload();
	}

	/**
	 * showBanner: runs the refresh that fell due while the banner was paused, if any.
	 */
	void resumeRefresh() {
		if (refreshMissed) {
			reload();
		}
	}

	/**
	 * A link was opened outside: the banner loads again when it is shown again.
	 */
	public void markReloadPending() {
		reloadPending = true;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE && reloadPending) {
			reloadPending = false;
			reload();
		}
	}

	@Override
	public boolean handleUrl(URI url, List<NameValuePair> params) {
		return false;
	}

	@Override
	public void onLoaded(String url) {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadFailed() {
		AdLogger.warn("Banner ad failed to load");
	}
}
