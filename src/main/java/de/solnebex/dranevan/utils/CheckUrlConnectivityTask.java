/*
 * Background task that reports whether a GET connection to the first given URL can be opened,
 * returning true on success and false on a malformed URL or an I/O failure.
 */
package de.solnebex.dranevan.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckUrlConnectivityTask extends AsyncTask<String, Integer, Boolean> {

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only urls[0] is used; no response code is read, so any server that accepts the
            // connection counts as reachable.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            Log.d("CONTENT_HANDLER", "URL connectivity varified: " + urls[0]);
            return true;
        } catch (MalformedURLException e) {
            Log.d("CONTENT_HANDLER", "URL is malformed: " + urls[0]);
            return false;
        } catch (IOException e) {
            Log.d("CONTENT_HANDLER", "URL is malformed. Can not open connection to URL: " + urls[0]);
            return false;
        } finally {
            // The connection is released on every path, after the return value has been chosen.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
