/*
 * Keeps the most recent device location in a singleton created on first use. Creating it seeds the
 * location from each enabled provider's last known fix and registers for that provider's updates
 * on the main looper. Every later fix passes through onLocationChanged, and getLatLng reads what
 * it stored.
 */
package hk.garbenia.android.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import hk.garbenia.android.utils.application.ExposedApplication;

/**
 * Follows the device position through every enabled location provider, from the first call of
 * getInstance on.
 */
public class GPSTracker implements LocationListener {
	/**
	 * Passed to requestLocationUpdates as the minimum time and the minimum distance between
	 * updates.
	 */
	private static final long MIN_TIME = 10000; // milliseconds
	private static final float MIN_DISTANCE = 10; // metres

	private static GPSTracker instance;

	private Location location;

	private GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				// A provider with no fix yields null, which onLocationChanged ignores, so a later
				// provider can replace the seed only with a real fix.
				onLocationChanged(locationManager.getLastKnownLocation(provider));
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this,
						Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Without the location permission no position becomes known.
			e.printStackTrace();
		}
	}

	public static GPSTracker getInstance() {
		if (instance == null) {
			// Needs ExposedApplication.onCreate to have run, since the context comes from its
			// static instance.
			instance = new GPSTracker(ExposedApplication.getInstance());
		}
		return instance;
	}

	/**
	 * The latest position, or null while none is known.
	 */
	public LatLng getLatLng() {
		return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			this.location = location;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
