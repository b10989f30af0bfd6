package com.gartetec.ads.core;

import android.util.Log;

/**
 * Library log: every line goes to Logcat under the tag "WSAd". logEntry and logExit name the
 * calling method and line, so each branch that logs is told apart.
 */
public final class AdLogger {
	static final String TAG = "WSAd";

	private AdLogger() {
	}

	public static void logEntry() {
		Log.v(TAG, "enter " + caller());
	}

	public static void logExit() {
		Log.v(TAG, "exit " + caller());
	}

	public static void severe(String message) {
		Log.e(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void warning(String message) {
		Log.w(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void logStackTrace() {
		Log.w(TAG, "stack of " + caller(), new Throwable());
	}

	private static String caller() {
		// [0] is caller(), [1] the AdLogger method, [2] the code that logged.
		StackTraceElement element = new Throwable().getStackTrace()[2];
		return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
	}
}
