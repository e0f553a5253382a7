/*
 * Overrides the AR library's GPS-disabled hook so the user is sent to the system location settings
 * only when network location is off as well. The result returns to the activity's onActivityResult
 * with REQUEST_CODE_LOCATION_SETTINGS.
 */
package de.solnebex.dranevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The AR library's location provider for the app's web views (the context is an Activity): when
 * location is switched off, the location settings are opened for result
 * {@link #REQUEST_CODE_LOCATION_SETTINGS}.
 */
public class LocationProvider extends com.evvivo.samples.LocationProvider {

	public static final int REQUEST_CODE_LOCATION_SETTINGS = 1000;

	public LocationProvider(Context context, LocationListener locationListener) {
		super(context, locationListener);
	}

	@Override
	public void gpsDisabled() {
		// Network fixes still come while only GPS is off.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS);
		}
	}
}
