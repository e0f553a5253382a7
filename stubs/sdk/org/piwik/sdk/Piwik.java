/*
 * Stand-in for the Piwik analytics SDK, which no registry serves: only the members the app calls.
 * Its trackers send each hit as a GET request to their URL.
 */
package org.piwik.sdk;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

public class Piwik {

    private static Piwik instance;
    boolean dryRun;
    boolean optOut;

    public static synchronized Piwik getInstance(Context context) {
        if (instance == null) {
            instance = new Piwik();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    public Tracker newTracker(String url, int siteId) throws MalformedURLException {
        return new Tracker(this, new URL(url), siteId);
    }
}
