/*
 * Fetches one URL as a string on a background thread, sending an authorization key with the
 * request, and delivers the text and an outcome to a listener on the UI thread.
 * HttpUtils.readString does the request; doInBackground records OK or ERROR_SERVER in the response
 * field, which onPostExecute passes on with the text.
 */
package de.dranevan.content.utils;

import android.os.AsyncTask;

import de.dranevan.content.contentrepository.CrResponse;

/**
 * Class to read url and return string by one http "authorized" get request.
 */
public class StringAuthorizedReaderTask extends AsyncTask<AuthorizedURL, Integer, String> {
    private static final String LOG_TAG = "STRING_READER";

    private StringReaderTaskListener listener = null;
    /**
     * Protected so a subclass can read the outcome; reset to null at the start of each run.
     */
    protected CrResponse response = null;

    public StringAuthorizedReaderTask(StringReaderTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(AuthorizedURL... params) {
        String res = null;
        response = null;
        try {
            // Only the first AuthorizedURL is used. On any exception res stays null and the
            // message goes into the response.
            res = HttpUtils.readString(params[0].getUrl(), params[0].getAuthorizationKey());
            response = new CrResponse(CrResponse.Code.OK, "200 OK");
        } catch (Exception e) {
            response = new CrResponse(CrResponse.Code.ERROR_SERVER, e.getMessage());
        }

        return res;
    }

    @Override
    protected void onPostExecute(String content) {
        if (listener != null) {
            listener.onFinishStringReaderTask(response, content);
        }
    }

    /**
     * Interface to listen for url string retrieval results
     */
    public interface StringReaderTaskListener {
        void onFinishStringReaderTask(CrResponse response, String content);
    }
}
