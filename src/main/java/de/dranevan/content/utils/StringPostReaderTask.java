/*
 * Sends one HTTP POST built from a QueryURL on a background thread and delivers the reply text and
 * an outcome to a listener on the UI thread. doInBackground calls HttpUtils.readPostString,
 * records OK or ERROR_SERVER in crResponse, and onPostExecute passes that with the text to the
 * listener.
 */
package de.dranevan.content.utils;

import android.os.AsyncTask;

import de.dranevan.content.contentrepository.CrResponse;

/**
 * Class to read url and return string by one http post request.
 */
public class StringPostReaderTask extends AsyncTask<QueryURL, Integer, String> {
    private static final String LOG_TAG = "STRING_READER";

    private StringReaderTaskListener listener = null;
    protected CrResponse crResponse = null;

    public StringPostReaderTask(StringReaderTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(QueryURL... params) {
        crResponse = null;
        String res = null;

        try {
            // Only the first QueryURL is used. When the call throws, the content delivered is null
            // and crResponse holds the exception message.
            res = HttpUtils.readPostString(params[0], null);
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
