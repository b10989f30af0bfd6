package com.gartetec.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * After a forced rotation, hands the orientation back to the device's sensor.
 */
final class OrientationRunnable implements Runnable {
	private final Activity activity;

	OrientationRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
