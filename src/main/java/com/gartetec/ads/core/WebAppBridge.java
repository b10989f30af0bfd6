package com.gartetec.ads.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import com.gartetec.ads.views.CommandParseWebView;

/**
 * The page's "WSJavaScriptInterface": the fallback size it works window.innerWidth/Height out
 * from, and a media player it can start, which releaseMediaPlayer frees with the web view.
 */
public final class WebAppBridge {
	private final Context context;
	final CommandParseWebView webView;
	private int fallbackWidth;
	private int fallbackHeight;
	private MediaPlayer mediaPlayer;

	public WebAppBridge(Context context, CommandParseWebView webView) {
		this.context = context;
		this.webView = webView;
	}

	public final void setFallbackSize(int width, int height) {
		this.fallbackWidth = width;
		this.fallbackHeight = height;
	}

	@JavascriptInterface
	public final int getFallbackWidth() {
		return fallbackWidth;
	}

	@JavascriptInterface
	public final int getFallbackHeight() {
		return fallbackHeight;
	}

	/**
	 * Plays the media at url, replacing any the page started before.
	 */
	@JavascriptInterface
	public final synchronized void playMedia(String url) {
		releaseMediaPlayer();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(context, android.net.Uri.parse(url));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			AdLogger.warning("Page media error: " + e);
		}
	}

	public final synchronized void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
