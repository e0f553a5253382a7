/*
 * Declares what a host of an AR view must hand over: the world path, the view and layout ids, the
 * starting culling distance, the listeners and a licence key.
 */
package com.evvivo.samples;

import android.location.LocationListener;

import com.evvivo.architect.ArchitectView;

/**
 * What a fragment holding an ArchitectView supplies: the world, the layout, the listeners and the
 * licence key.
 */
public interface ArchitectViewHolderInterface {

	String getARchitectWorldPath();

	int getArchitectViewId();

	int getContentViewId();

	float getInitialCullingDistanceMeters();

	/**
	 * The returned provider feeds the listener passed in here and is started and stopped through
	 * its own onResume and onPause.
	 */
	ILocationProvider getLocationProvider(LocationListener locationListener);

	ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

	ArchitectView.ArchitectUrlListener getUrlListener();

	String getEvvivoSDKLicenseKey();

	/**
	 * Delivers location fixes between onResume and onPause.
	 */
	interface ILocationProvider {

		void onResume();

		void onPause();
	}
}
