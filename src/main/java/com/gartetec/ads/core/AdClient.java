/*
 * Builds the query string for ad requests from SessionInfo, stored prefs and the device location,
 * and passes it through AdCommandHandler.encrypt. buildBaseUrl is the shared core; the three
 * public build methods may add size or caller parameters before encrypting. The setters write into
 * the SessionInfo singleton and, for device ids, into PrefStore too, which buildBaseUrl later
 * reads back. requestAd runs an AdRequestTask for this client on a new thread and returns at once.
 */
package com.gartetec.ads.core;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.gartetec.ads.config.SessionInfo;
import com.gartetec.utils.SdCardFileUtils;

import java.util.Map;
import java.util.Set;

public final class AdClient {
	final Context context;
	SessionInfo config;
	NetworkHelper locator;
	PrefStore prefStore;
	
	public AdClient(Context context) {
		this.context = context;
		this.config = SessionInfo.getInstance();
		this.locator = new NetworkHelper();
		this.prefStore = new PrefStore(context);
	}
	
	public final void requestAd(AdRequestCallback listener) {
		AdLogger.logEntry();
		new Thread(new AdRequestTask(this, listener)).start();
	}
	
	public final void setAppId(String appId) {
		this.config.setAppKey(appId);
	}
	
	public final void setDeviceId(String deviceId) {
		this.config.setSessionId(deviceId);
		prefStore.putString("did", deviceId);
	}
	
	public final void setUdid(String udid) {
		AdLogger.logExit();
		this.config.setOsVersion(udid);
		prefStore.putString("udid", udid);
		// The udid is kept raw in prefs and also written to an SD card file after
		// AdCommandHandler.encrypt.
		SdCardFileUtils.writeToSdCard("data", "wsdt", AdCommandHandler.encrypt(udid));
	}
	
	public final void clearDeviceId() {
		this.config.setSessionId("");
		prefStore.remove("did");
	}
	
	public final String buildRequestUrl() {
		String url = buildBaseUrl();
		AdLogger.logExit();
		// The finished query string goes through AdCommandHandler.encrypt before it is returned.
		return AdCommandHandler.encrypt(url);
	}
	
	public final String buildUrlWithSize(int width, int height) {
		// For example, width 320 and height 50 add &width=320&height=50 unencoded; if the base is
		// empty the string starts with &.
		String url = String.format("%s&width=%s&height=%s",
				buildBaseUrl(), width, height);
		AdLogger.logExit();
		return AdCommandHandler.encrypt(url);
	}
	
	public final String buildUrlWithParams(Map params) {
		String url = buildBaseUrl();
		// Keys and values are cast to String and appended percent-encoded; a non-String entry throws
		// ClassCastException.
		for (Map.Entry param : (Set<Map.Entry>) params.entrySet()) {
			url = url + "&" + Uri.encode((String) param.getKey()) + "=" + Uri.encode((String) param.getValue());
		}
		AdLogger.logExit();
		return AdCommandHandler.encrypt(url);
	}
	
	private String buildBaseUrl() {
		// Parameters with null or empty values are dropped, so the string holds only keys that
		// have values, in this fixed order.
		String param = "";
		param = appendParam(param, "appid", this.config.getAppKey());
		param = appendParam(param, "uuid", this.config.getUserAgent());
		param = appendParam(param, "udid", this.config.getOsVersion());
		param = appendParam(param, "is_lat", this.config.getDeviceId());
		param = appendParam(param, "did", prefStore.getString("did"));
		param = appendParam(param, "osv", this.config.getMediaType());
		param = appendParam(param, "mod", this.config.getLanguage());
		param = appendParam(param, "cnc", this.config.getModel());
		param = appendParam(param, "ip", this.config.getManufacturer());
		param = appendParam(param, "os", this.config.getNetwork());
		param = appendParam(param, "ver", this.config.getBrand());
		param = appendParam(param, "density", config.getCountryCode());
		// phone_number is added only when no did is stored; PrefStore returns an empty string for
		// a missing key.
		if (prefStore.getString("did").length() == 0) {
			param = appendParam(param, "phone_number", this.config.getTimezone());
		}
		// A fix with accuracy under 5000 replaces the stored location, a worse fix keeps the
		// previous one, and no fix clears it; for example, accuracy 4000 is used, while 6000
		// leaves what SessionInfo held before.
		Location location = NetworkHelper.getLocation(this.context);
		if (location != null) {
			if (location.getAccuracy() < 5000.0F) {
				this.config.setLocation(location);
			} else {
				AdLogger.logExit();
			}
		} else {
			this.config.setLocation(null);
		}
		// The coordinates come from the stored location, which can be an older fix than the
		// current one.
		if (this.config.getLocation() != null) {
			param = appendParam(param, "lat", String.valueOf(this.config.getLocation().getLatitude()));
			param = appendParam(param, "lon", String.valueOf(this.config.getLocation().getLongitude()));
			param = appendParam(param, "acc", String.valueOf(this.config.getLocation().getAccuracy()));
		} else {
			AdLogger.logExit();
		}
		return param;
	}
	
	private static String appendParam(String url, String param, String value) {
		if ((value == null) || (value.equals(""))) {
			AdLogger.logExit();
		} else {
			// The value is percent-encoded, so a space, "&" or "=" in it stays inside it.
			value = Uri.encode(value);
			// For example, ("", "appid", "a b") gives appid=a%20b, and a later call with osv
			// appends &osv=... to it.
			if (url.equals("")) {
				url = param + "=" + value;
			} else if (url != null) {
				url = url + "&" + param + "=" + value;
			} else {
				url = param + "=" + value;
			}
		}
		return url;
	}
}
