package com.gartetec.ads.core;

/**
 * Told when the broadcast that a BroadcastManager receiver listens for arrives.
 */
public interface CloseListener {
	void onBroadcast();
}
