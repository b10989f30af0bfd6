package com.gartetec.ads.core;

import android.content.Context;
import android.location.Location;

import com.gartetec.utils.LocationTracker;

/**
 * Location for ad requests. One LocationTracker serves every call, so its listener is registered
 * once and keeps the last fix.
 */
public final class NetworkHelper {
	private static LocationTracker tracker;

	public static synchronized Location getLocation(Context context) {
		if (tracker == null) {
			tracker = new LocationTracker(context);
		}
		return tracker.getLocation();
	}
}
