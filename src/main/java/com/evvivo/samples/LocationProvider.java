/*
 * Registers one listener with the system location service for GPS and network updates while its
 * owner is resumed, and removes it again on pause. onPause drops every registration of that
 * listener in a single call. Subclasses can override gpsDisabled to react when GPS is switched
 * off.
 */
package com.evvivo.samples;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Process;

/**
 * Feeds location fixes from GPS and network into the listener from onResume until onPause. Without
 * the location permission the listener is told that GPS is disabled; when GPS is switched off,
 * gpsDisabled() is called.
 */
public class LocationProvider implements ArchitectViewHolderInterface.ILocationProvider {

	/**
	 * Together with MIN_DISTANCE_METERS, updates are requested at most once per second and with no
	 * minimum movement, so standing still does not hold them back.
	 */
	private static final long MIN_TIME_MILLIS = 1000;
	private static final float MIN_DISTANCE_METERS = 0;

	protected final Context context;
	private final LocationListener locationListener;
	protected final LocationManager locationManager;

	public LocationProvider(final Context context, final LocationListener locationListener) {
		this.context = context;
		this.locationListener = locationListener;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onResume() {
		// The check uses this process's pid and uid, so it asks whether the app itself holds the
		// fine location permission. Without it nothing is registered, and onPause's removeUpdates
		// then has nothing to remove.
		if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			locationListener.onProviderDisabled(LocationManager.GPS_PROVIDER);
			return;
		}
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gpsDisabled();
		}
		// Each enabled provider is registered on its own with the same listener, so updates from
		// both reach it. If neither provider is enabled, the listener receives nothing.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, locationListener);
			}
		}
	}

	@Override
	public void onPause() {
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Called by onResume when GPS is switched off; network fixes still arrive if that is on.
	 */
	public void gpsDisabled() {
	}
}
