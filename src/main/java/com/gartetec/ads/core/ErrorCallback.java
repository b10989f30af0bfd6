package com.gartetec.ads.core;

/**
 * Told when an ad command reports error 1010 (the device id was refused and cleared).
 */
public interface ErrorCallback {
	void onError();
}
