/*
 * Sends screen views and events to Google Analytics through one tracker, created in the
 * constructor from the tracking ID. Later calls pass null to getDefaultTracker, which then only
 * returns the stored tracker, so if none was created the log methods send nothing and return
 * false. The opt-out state is read from UserSettingsManager, while setOptOut passes it to the
 * analytics library.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import de.dranevan.content.A2MLogAnalyticsManager;

public class GoogleAnalyticsManager extends A2MLogAnalyticsManager {

	private static final String LOG_TAG = "MNGR_ANALYTICS_GOOGLE";

	private Context context = null;

	/**
	 * Created once, from the first non-null tracking ID given to getDefaultTracker.
	 */
	private Tracker mTracker = null;

	/**
	 * Set up Google Analytics with the given tracking ID.
	 */
	public GoogleAnalyticsManager(Context context, String analyticsTrackingId) {
		super(context);
		this.context = context;
		init(analyticsTrackingId);
	}

	private void init(String analyticsTrackingId) {
		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);

		// Set the log level to verbose.
		googleAnalytics.setLocalDispatchPeriod(5);
		googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		Log.d(LOG_TAG, "handleGoogleAnalytics setting tracking ID to " + analyticsTrackingId);
		// With a null tracking ID no tracker is made, and the next line throws
		// NullPointerException.
		Tracker defaultTracker = getDefaultTracker(analyticsTrackingId);
		// We do not need the users IP address in google analytics.
		defaultTracker.setAnonymizeIp(true);
	}

	@Override
	public boolean isOptOut() {
		// Reads the app's user setting, not the library's opt-out flag.
		return UserSettingsManager.getInstance(context).getAnalyticsOptOut();
	}

	@Override
	public void setOptOut(boolean optOut) {
		GoogleAnalytics.getInstance(context).setAppOptOut(optOut);
	}

	/**
	 * Synchronized so that two threads cannot each create a tracker.
	 */
	private synchronized Tracker getDefaultTracker(String analyticsTrackingId) {
		if (mTracker == null && analyticsTrackingId != null) {
			mTracker = GoogleAnalytics.getInstance(context).newTracker(analyticsTrackingId);
		}
		return mTracker;
	}

	@Override
	public boolean logPageView(String contentKey, String displayName, String contentTypeName) {
		boolean success = true;
		// For example, key k1, name Home and type page give the screen name "k1/Home/page".
		String screenName = contentKey + "/" + displayName + "/" + contentTypeName;

		Tracker defaultTracker = getDefaultTracker(null);
		if (defaultTracker == null) {
			Log.d(LOG_TAG, "handleGoogleAnalytics no default tracker set.");
			success = false;
		} else {
			Log.d(LOG_TAG, "handleGoogleAnalytics sendView:" + screenName);
			defaultTracker.setAnonymizeIp(true);
			defaultTracker.setScreenName(screenName);
			defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		return success;
	}

	@Override
	public boolean logEvent(String eventTypeName, String eventActionName, String eventLabel) {
		boolean success = true;
		Tracker defaultTracker = getDefaultTracker(null);
		if (defaultTracker == null) {
			Log.d(LOG_TAG, "handleGoogleAnalytics no default tracker set.");
			success = false;
		} else {
			Log.d(LOG_TAG, "handleGoogleAnalytics sendEvent(" + eventTypeName + ",event " + eventActionName + " " + eventLabel);
			defaultTracker.setAnonymizeIp(true);
			// The category is the event type with ",event" appended, so "video" is sent as
			// "video,event".
			defaultTracker.send(new HitBuilders.EventBuilder()
					.setCategory(eventTypeName + ",event")
					.setAction(eventActionName)
					.setLabel(eventLabel)
					.build());
		}
		return success;
	}

	@Override
	protected void finalize() throws Throwable {
		destroyTracker();
		super.finalize();
	}

	private void destroyTracker() {
		if (GoogleAnalytics.getInstance(context) != null) {
			getDefaultTracker(null);
		}
	}

}
