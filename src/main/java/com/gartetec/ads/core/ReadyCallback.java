package com.gartetec.ads.core;

/**
 * Told on the main thread once an ImageLoadTask has its image.
 */
public interface ReadyCallback {
	void onReady();
}
