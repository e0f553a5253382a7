/*
 * Sends page views and events to a Piwik server and sets the SDK's opt-out, on top of the shared
 * A2MLogAnalyticsManager base. The constructor turns off dry-run, creates one Tracker through
 * getDefaultTracker and sets its dispatch interval. Later logging calls pass null to
 * getDefaultTracker, so they only fetch that cached tracker and never create one. Opt-out is read
 * from UserSettingsManager but written only to the Piwik singleton.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.util.Log;

import de.dranevan.content.A2MLogAnalyticsManager;

import java.net.MalformedURLException;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.TrackHelper;
import org.piwik.sdk.Tracker;

/**
 * This class is used to set the tracking parameters for piwik,
 * to trigger pageviews and log events.
 */
public class PiwikAnalyticsManager extends A2MLogAnalyticsManager {

    private static final String LOG_TAG = "MNGR_ANALYTICS_PIWIK";

    private Context context = null;
    /**
     * Created once by getDefaultTracker; stays null if the server URL was malformed, and then both
     * log methods return false.
     */
    private Tracker mTracker = null;

    public PiwikAnalyticsManager(Context context, String trackingID) {
        super(context);
        this.context = context;
        init(trackingID);
    }

    private void init(String trackingID) {
        Piwik.getInstance(context).setDryRun(false);
        Log.d(LOG_TAG, "handlePiwikAnalytics setting tracking ID to " + trackingID);
        Tracker tracker = getDefaultTracker(trackingID);
        // 5 * 1000 gives 5000 milliseconds between batched sends of queued hits.
        tracker.setDispatchInterval(5 * 1000);
    }

    @Override
    public boolean isOptOut() {
        // Reports the stored user preference, not the SDK flag, so code that changes opt-out must
        // update both, as the settings screen does.
        return UserSettingsManager.getInstance(this.context).getAnalyticsOptOut();
    }

    @Override
    public void setOptOut(boolean optOut) {
        Piwik.getInstance(context).setOptOut(optOut);
    }

    private synchronized Tracker getDefaultTracker(String trackingID) {
        // A tracker is created only when none exists and the argument is non-null; the URL and
        // site ID come from AppConstants, not from the argument. Synchronized so concurrent first
        // calls cannot create two trackers.
        if (mTracker == null && trackingID != null) {
            try {
                mTracker = Piwik.getInstance(context).newTracker(AppConstants.ANALYTICS_PIWIK_URL, AppConstants.ANALYTICS_PIWIK_ID);

            } catch (MalformedURLException e) {
                Log.w(LOG_TAG, "url is malformed", e);
                return null;
            }
        }
        return mTracker;
    }

    @Override
    public boolean logPageView(String section, String subsection, String page) {
        boolean success = false;
        // For section "a", subsection "b" and page "c" this gives "a/b/c", which is sent as screen
        // path "/a/b/c" with title "a/b/c".
        String locationtracking = section + "/" + subsection + "/" + page;
        Tracker tracker = getDefaultTracker(null);
        if (tracker == null) {
            Log.d(LOG_TAG, "handlePiwikAnalytics no default tracker set.");
        } else {
            Log.d(LOG_TAG, "handlePiwikAnalytics sendView:" + locationtracking);
            TrackHelper.track().screen("/" + locationtracking).title(locationtracking).with(tracker);
            success = true;
        }
        return success;
    }

    @Override
    public boolean logEvent(String category, String action, String label) {
        boolean success = false;
        Tracker tracker = getDefaultTracker(null);
        if (tracker == null) {
            Log.d(LOG_TAG, "handlePiwikAnalytics no default tracker set.");
        } else {
            Log.d(LOG_TAG, "handlePiwikAnalytics sendEvent(" + category + ",event "
                    + action + " " + label);
            // The category gets the suffix ",event" (so "menu" becomes "menu,event"), the label
            // becomes the event name, and each event carries the fixed value 1000.
            TrackHelper.track().event(category + ",event", action).name(label).value(1000f).with(tracker);
            success = true;
        }
        return success;
    }

    @Override
    protected void finalize() throws Throwable {
        destroyTracker();
        super.finalize();
    }

    private void destroyTracker() {
        if (Piwik.getInstance(context) != null) {
            getDefaultTracker(null);
        }
    }

}
