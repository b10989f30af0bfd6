/*
 * Wraps the private WSAdSharePref SharedPreferences in getters and setters that keep working when
 * the store is missing. If opening the prefs fails, prefs stays null and every call logs an error
 * and returns an empty string or 0. Getters also return those defaults when the key holds another
 * type. Writes use commit, so they finish synchronously before the call returns.
 */
package com.gartetec.ads.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefStore {
	private SharedPreferences prefs;
	
	public PrefStore(Context context) {
		try {
			this.prefs = context.getSharedPreferences("WSAdSharePref", Context.MODE_PRIVATE);
		} catch (Exception e) {
			AdLogger.severe("initalize WSAd shared data exception occurred!");
		}
	}
	
	public final String getString(String key) {
		// Missing keys and type mismatches both give an empty string, so callers cannot tell an
		// empty value from a missing one.
		String string = "";
		if (this.prefs == null) {
			AdLogger.error("Failed to get WSAd Data.");
		} else {
			try {
				string = this.prefs.getString(key, "");
			} catch (ClassCastException ex) {
				AdLogger.severe("ClassCastException occurred during WSAd Data getting");
			}
		}
		return string;
	}
	
	public final Long getLong(String key) {
		long value = 0L;
		if (this.prefs == null) {
			AdLogger.error("Failed to get WSAd Data.");
		} else {
			try {
				value = this.prefs.getLong(key, 0L);
			} catch (ClassCastException ex) {
				AdLogger.severe("ClassCastException occurred during WSAd Data getting");
			}
		}
		// The result is boxed but never null; it is 0 on any failure.
		return Long.valueOf(value);
	}
	
	public final void remove(String key) {
		if (this.prefs == null) {
			AdLogger.error("Failed to remove WSAd Data.");
		} else {
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.remove(key);
			editor.commit();
		}
	}
	
	public final void putString(String key, String value) {
		if (this.prefs == null) {
			AdLogger.error("Failed to set WSAd Data.");
		} else {
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public final void putLong(String key, long value) {
		if (this.prefs == null) {
			AdLogger.error("Failed to set WSAd Data.");
		} else {
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}
}
