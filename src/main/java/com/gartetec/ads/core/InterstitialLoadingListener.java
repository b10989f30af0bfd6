package com.gartetec.ads.core;

import android.content.Context;
import android.content.Intent;

import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.views.ProgressBarListener;

/**
 * Once the preloaded interstitial page has loaded, marks its holder ready, starts WSAdActivity
 * with the holder's extras and tells the host's InterstitialListener. Later loads of the same
 * page start nothing.
 */
final class InterstitialLoadingListener implements ProgressBarListener {
	final InterstitialManager manager;
	AdHolder holder;

	InterstitialLoadingListener(InterstitialManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onLoadFinished() {
		if (holder == null || holder.isReady()) {
			return;
		}
		holder.markReady();
		Context context = holder.getWebView().getContext();
		Intent intent = new Intent();
		intent.setClass(context, WSAdActivity.class);
		intent.putExtras(holder.getExtras());
		context.startActivity(intent);
		if (manager.listener != null) {
			manager.listener.onInterstitialLoaded(holder.getExtras());
		}
	}
}
