/*
 * Sums the content lengths reported by a set of URLs by opening an HTTP connection to each on a
 * background thread, then hands the total and an outcome to a listener on the UI thread.
 * doInBackground fills the crResponse field and returns the sum, and onPostExecute passes both to
 * the listener.
 */
package de.dranevan.content.utils;

import android.os.AsyncTask;

import de.dranevan.content.contentrepository.CrResponse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Class to sum up the content lengths of the given urls by connecting to each of them.
 */
public class FilesSizeReaderTask extends AsyncTask<Map<String, URL>, Integer, Integer> {
    private static final String LOG_TAG = "FILES_SIZE_READER";

    private FilesSizeReaderTaskListener listener = null;
    /**
     * Written by doInBackground and read by onPostExecute; it is reset to null at the start of
     * each run.
     */
    private CrResponse crResponse = null;


    public FilesSizeReaderTask(FilesSizeReaderTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Map<String, URL>... params) {
        crResponse = null;
        Integer res = 0;
        HttpURLConnection conn = null;
        // Any exception ends the loop early, but the sum so far is still returned, paired with
        // ERROR_SERVER and the exception message.
        try {
            for (String key : params[0].keySet()) {
                URL url = params[0].get(key);
                if(url != null) {
                    // A URL whose connection is not an HttpURLConnection throws ClassCastException
                    // here, which the outer catch handles.
                    conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setReadTimeout(10000 /* milliseconds */);
                        conn.setConnectTimeout(10000 /* milliseconds */);
                        conn.connect();
                        // The sum adds the length each response reports. An unknown length (-1)
                        // adds nothing.
                        res += Math.max(conn.getContentLength(), 0);
                    } finally {
                        // Runs even when connect or getContentLength throws, so the connection is
                        // released before the exception reaches the outer catch.
                        conn.disconnect();
                    }
                }
            }
            crResponse = new CrResponse(CrResponse.Code.OK, "200 OK");
        } catch (Exception e) {
            crResponse = new CrResponse(CrResponse.Code.ERROR_SERVER, e.getMessage());
        }

        // Example: two URLs reporting 1000 and -1 bytes give 1000.
        return res;
    }

    @Override
    protected void onPostExecute(Integer totalSize) {
        if (listener != null) {
            listener.onFinishFilesSizeReaderTask(crResponse, totalSize);
        }
    }

    /**
     * Interface to listen for results
     */
    public interface FilesSizeReaderTaskListener {
        /**
         * totalSize can be a partial sum when crResponse carries ERROR_SERVER.
         */
        void onFinishFilesSizeReaderTask(CrResponse crResponse, Integer totalSize);
    }
}
