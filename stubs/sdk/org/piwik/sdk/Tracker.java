/*
 * Stand-in for the Piwik analytics SDK's tracker: sends each hit as a GET request to its URL,
 * unless Piwik is in dry-run or opted out.
 */
package org.piwik.sdk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Tracker {

    private final Piwik piwik;
    private final URL url;
    private final int siteId;

    Tracker(Piwik piwik, URL url, int siteId) {
        this.piwik = piwik;
        this.url = url;
        this.siteId = siteId;
    }

    /** Each hit is sent at once, so there is no interval to keep. */
    public void setDispatchInterval(long dispatchInterval) {
    }

    /**
     * The library's tracker queues hits and dispatches them in batches on its interval; here each
     * hit goes out at once on a new thread.
     */
    void send(Map<String, String> params) {
        if (piwik.dryRun || piwik.optOut) {
            return;
        }
        final StringBuilder query = new StringBuilder("?rec=1&idsite=").append(siteId);
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url, query.toString()).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // a lost hit is not retried
                }
            }
        }).start();
    }
}
