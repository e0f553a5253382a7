/*
 * Hosts an ArchitectView in a fragment: it inflates the subclass layout, starts the view with a
 * license key and the device's supported features, loads the world and forwards location fixes to
 * the view. Subclasses supply the ids, world path, key, listeners and location provider through
 * abstract getters. The lifecycle callbacks rely on fields set in onActivityCreated. If startup
 * throws, architectView stays null and each later call on the view is skipped.
 */
package com.evvivo.samples;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.ArchitectView;

import java.io.IOException;

public abstract class AbstractArchitectCamFragment extends Fragment implements ArchitectViewHolderInterface {

	protected ILocationProvider locationProvider;
	/**
	 * Latest non-null fix seen by the location listener, stored even when the view is null.
	 */
	protected Location lastKnownLocation;
	protected LocationListener locationListener;
	/** listener that is notified about changes in the sensor accuracy */
	protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
	/** listener that is notified about urls invoked from the architect world */
	protected ArchitectView.ArchitectUrlListener urlListener;
	/**
	 * Null until onActivityCreated and set back to null there if creation throws, so every use
	 * checks for null.
	 */
	private ArchitectView architectView;


    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate( getContentViewId(), container, false );
	}

	@Override
	@SuppressLint("NewApi")
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // Looked up in the inflated layout, so getArchitectViewId must name a view inside
        // getContentViewId's layout.
        this.architectView = (ArchitectView) this.getView().findViewById(getArchitectViewId());

        // pass configuration with Evvivo SDK license key and feature set
        final ArchitectStartupConfiguration config = new ArchitectStartupConfiguration();
        config.setLicenseKey( getEvvivoSDKLicenseKey() );
        config.setFeatures(ArchitectView.getSupportedFeaturesForDevice(getActivity()));

        try {
            // onCreate must come before onPostCreate. A RuntimeException from either nulls the
            // view, shows a toast and logs, and the fragment carries on without AR.
            this.architectView.onCreate( config );
            this.architectView.onPostCreate();
        } catch ( RuntimeException rex ) {
            this.architectView = null;
            Toast.makeText( getActivity().getApplicationContext(), "can't create Architect View", Toast.LENGTH_SHORT ).show();
            Log.e( this.getClass().getName(), "Exception in ArchitectView.onCreate()", rex );
        }

        // remote debugging of the web contents in debuggable builds
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled( true );
        }

		try {


			// A null world path leaves the view running with nothing loaded.
			if (this.architectView != null && this.getARchitectWorldPath() != null) {
				this.architectView.load(this.getARchitectWorldPath());
			}

			// 50000 is the default from getInitialCullingDistanceMeters, so setCullingDistance
			// runs only when a subclass returns a different value.
			if (this.architectView != null && this.getInitialCullingDistanceMeters() != 50000.0F) {
				// set the culling distance - meaning: the maximum distance to render geo-content
				this.architectView.setCullingDistance(this.getInitialCullingDistanceMeters());
			}
		} catch (IOException e) {
			// The IOException is only printed; when load throws, the culling step in the same try
			// is skipped.
			e.printStackTrace();
		}

		this.locationListener = new LocationListener() {

			@Override
			public void onLocationChanged( final Location location ) {
				// Null fixes are ignored and do not overwrite lastKnownLocation.
				if ( location != null ) {
					AbstractArchitectCamFragment.this.lastKnownLocation = location;
					if ( AbstractArchitectCamFragment.this.architectView != null ) {
						// check if location has altitude at certain confidence level
						if ( location.hasAltitude() && location.hasAccuracy() && location.getAccuracy()<7) {
							// Example: accuracy 5 with altitude sends all four values; accuracy 12
							// falls through to the call without altitude.
							AbstractArchitectCamFragment.this.architectView.setLocation( location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy() );
						} else {
							// A fix without accuracy is passed 1000 as its accuracy.
							AbstractArchitectCamFragment.this.architectView.setLocation( location.getLatitude(), location.getLongitude(), location.hasAccuracy() ? location.getAccuracy() : 1000 );
						}
					}
				}
			}

			// Status and provider changes are ignored; only new fixes are forwarded.
			@Override
			public void onStatusChanged(final String provider, final int status, final Bundle extras) {
			}

			@Override
			public void onProviderEnabled(final String provider) {
			}

			@Override
			public void onProviderDisabled(final String provider) {
			}
		};

		this.sensorAccuracyListener = getSensorAccuracyListener();
		this.urlListener = getUrlListener();

		// The URL listener is registered once here, while the sensor accuracy listener is added in
		// onResume and removed in onPause.
		if (this.urlListener != null && this.architectView != null) {
			this.architectView.registerUrlListener(getUrlListener());
		}

		// The provider gets the listener built above and is resumed and paused with the fragment;
		// a null provider is tolerated there.
		this.locationProvider = getLocationProvider( this.locationListener );	
    }
	
    @Override
    public void onResume() {
        super.onResume();
        if ( this.architectView != null ) {
            // call mandatory live-cycle method of architectView
            this.architectView.onResume();

            if ( this.sensorAccuracyListener != null ) {
                // Paired with the unregister in onPause, so the listener is attached only while
                // the fragment is resumed.
                this.architectView.registerSensorAccuracyChangeListener( this.sensorAccuracyListener );
            }
        }
        if ( this.locationProvider != null ) {
        	this.locationProvider.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( this.architectView != null ) {
            // call mandatory live-cycle method of architectView
            this.architectView.onPause();

            if ( this.sensorAccuracyListener != null ) {
                this.architectView.unregisterSensorAccuracyChangeListener( this.sensorAccuracyListener );
            }
        }
        if ( this.locationProvider != null ) {
        	this.locationProvider.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( this.architectView != null ) {
            // call mandatory live-cycle method of architectView
            this.architectView.onDestroy();
        }
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if ( this.architectView != null ) {
			this.architectView.onLowMemory();
		}
	}

    /**
     * Tests the extension list of the current GL context; a null list yields false.
     */
    public static final boolean isVideoDrawablesSupported() {
        final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        return (extensions != null && extensions.contains( "GL_OES_EGL_image_external" ));
    }

    @Override
    public abstract String getARchitectWorldPath();

    @Override
    public abstract int getArchitectViewId();

    @Override
    public abstract int getContentViewId();

    /**
     * Matches the value compared in onActivityCreated; overriding it with any other value applies
     * that distance at startup.
     */
    @Override
    public float getInitialCullingDistanceMeters() {
        return 50000.0F;
    }

    @Override
    public abstract ILocationProvider getLocationProvider(final LocationListener locationListener);

    @Override
    public abstract ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    @Override
    public abstract ArchitectView.ArchitectUrlListener getUrlListener();

    @Override
    public abstract String getEvvivoSDKLicenseKey();

}
