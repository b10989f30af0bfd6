package com.gartetec.ads.views;

/**
 * Told each time an ExpandoView enters or leaves full screen, after its size has changed.
 */
public interface ExpandoFullScreenListener {
	void onFullScreen();
}
