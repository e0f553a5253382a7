/*
 * Stand-in for the Piwik analytics SDK's hit builder: screen views and events.
 */
package org.piwik.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {

    private final Map<String, String> params = new LinkedHashMap<>();

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public TrackHelper screen(String path) {
        params.put("url", path);
        return this;
    }

    public TrackHelper title(String title) {
        params.put("action_name", title);
        return this;
    }

    public TrackHelper event(String category, String action) {
        params.put("e_c", category);
        params.put("e_a", action);
        return this;
    }

    public TrackHelper name(String name) {
        params.put("e_n", name);
        return this;
    }

    public TrackHelper value(Float value) {
        params.put("e_v", String.valueOf(value));
        return this;
    }

    public void with(Tracker tracker) {
        tracker.send(params);
    }
}
