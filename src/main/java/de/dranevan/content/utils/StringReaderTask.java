/*
 * Reads one URL as a string with a GET on a background thread and delivers the text and an outcome
 * to a listener on the UI thread. doInBackground calls HttpUtils.readString without an
 * authorization key and records OK or ERROR_SERVER in crResponse, which onPostExecute passes on
 * with the text.
 */
package de.dranevan.content.utils;

import android.os.AsyncTask;

import de.dranevan.content.contentrepository.CrResponse;

import java.net.URL;

/**
 * Class to read url and return string by one http get request.
 */
public class StringReaderTask extends AsyncTask<URL, Integer, String> {
    private static final String LOG_TAG = "STRING_READER";

    private StringReaderTaskListener listener = null;
    protected CrResponse crResponse = null;

    public StringReaderTask(StringReaderTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(URL... params) {
        crResponse = null;
        String res = null;
        try {
            // Only the first URL is used. When the read throws, the content delivered is null and
            // crResponse holds the exception message.
            res = HttpUtils.readString(params[0], null);
            crResponse = new CrResponse(CrResponse.Code.OK, "200 OK");
        } catch (Exception e) {
            crResponse = new CrResponse(CrResponse.Code.ERROR_SERVER, e.getMessage());
        }

        return res;
    }

    @Override
    protected void onPostExecute(String content) {
        if (listener != null) {
            listener.onFinishStringReaderTask(crResponse, content);
        }
    }

    /**
     * Interface to listen for results
     */
    public interface StringReaderTaskListener {
        void onFinishStringReaderTask(CrResponse crResponse, String content);
    }
}
