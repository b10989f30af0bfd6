/*
 * Process-wide singleton holding per-session device and app descriptors as mutable fields.
 * getInstance creates it lazily with double-checked locking, and callers then read and write the
 * fields through plain getters and setters. Nothing else coordinates access to the fields, so each
 * value is whatever the last setter stored.
 */
package com.gartetec.ads.config;

import android.location.Location;

public class SessionInfo {

	/**
	 * Every string field starts as an empty string rather than null, so a getter called before its
	 * setter returns "". Setters store their argument as given, so a null passed in replaces that
	 * default.
	 */
	private String appKey = "";
	private String deviceId = "";
	private String sessionId = "";
	private String userAgent = "";
	private String osVersion = "";
	private String mediaType = "";
	private String language = "";
	private String model = "";
	private String manufacturer = "";
	private String network = "";
	private String brand = "";
	private String countryCode = "";
	private String timezone = "";
	/**
	 * Stays null until setLocation is called, so callers of getLocation must handle null.
	 */
	private Location location = null;
	
	private boolean enabled = true;
	
	/**
	 * Volatile, so a thread that sees a non-null instance in the unlocked first check also sees a
	 * fully constructed object.
	 */
	private static volatile SessionInfo instance;
	
	/**
	 * The outer null test skips the class lock once the instance exists. The inner test stops two
	 * threads that both passed the outer test from each creating an instance.
	 */
	public static SessionInfo getInstance() {
		if( instance == null ) {
			synchronized(SessionInfo.class) {
				if( instance == null ) {
					instance = new SessionInfo();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private SessionInfo() {}

	public final String getAppKey() {
		return appKey;
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public final String getUserAgent() {
		return userAgent;
	}

	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public final String getNetwork() {
		return network;
	}
	
	public final void setMediaType( String mediaType ) {
		this.mediaType = mediaType;
	}

	public final String getLanguage() {
		return language;
	}

	public final void setLanguage( String language ) {
		this.language = language;
	}

	public final String getModel() {
		return model;
	}

	public final void setModel( String model ) {
		this.model = model;
	}

	public final String getManufacturer() {
		return manufacturer;
	}

	public final void setManufacturer(String manufacturer ) {
		this.manufacturer = manufacturer;
	}
	
	public final void setNetwork( String network ) {
		this.network = network;
	}
	
	public final String getMediaType() {
		return mediaType;
	}

	public final String getBrand() {
		return brand;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final String getCountryCode() {
		return countryCode;
	}

	public final void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public final String getTimezone() {
		return timezone;
	}

	public final void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public final Location getLocation() {
		return location;
	}

	public final void setLocation( Location location ) {
		this.location = location;
	}

}
