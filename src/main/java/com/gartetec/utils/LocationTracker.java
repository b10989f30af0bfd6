/*
 * Service-based helper that reads location from the network provider. getLocation registers this
 * object for updates every 60 s or 10 m and returns the last known network fix. Later fixes
 * delivered to onLocationChanged replace lastLocation, so later calls can return them. The other
 * listener callbacks do nothing, and binding returns null.
 */
package com.gartetec.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.gartetec.ads.core.AdLogger;

public class LocationTracker extends Service implements LocationListener {
	protected LocationManager locationManager;
	private boolean networkEnabled = false;
	private Location lastLocation;

	public LocationTracker(Context applicationContext) {
		if (locationManager == null) {
			locationManager = (LocationManager) applicationContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
	
	public final Location getLocation() {
		try {
			// getting network status
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// When the network provider is off, null is returned and no updates are requested.
			if (networkEnabled == false) {
				return null;
			}
			
			String provider = LocationManager.NETWORK_PROVIDER;

			locationManager.requestLocationUpdates(provider, 60000, 10, this);

			lastLocation = locationManager.getLastKnownLocation(provider);
			
		} catch (Exception e) {
			// On an exception, such as a missing location permission, whatever location was stored
			// before is returned.
			AdLogger.warning("Get location exception occured");
		}

		return lastLocation;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
