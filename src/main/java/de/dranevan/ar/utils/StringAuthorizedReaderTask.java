/*
 * Fetches a string through HttpUtils.readStringWithAuthorization on a background thread and passes
 * the status and text to the listener on the UI thread. The response is written in doInBackground
 * and read in onPostExecute, and it is protected so subclasses can see it. Only the first
 * AuthorizedURL is used.
 */
package de.dranevan.ar.utils;

import android.os.AsyncTask;

import de.dranevan.ar.mediaconnector.McResponse;

public class StringAuthorizedReaderTask extends AsyncTask< AuthorizedURL, Integer, String > {

	private static final String LOG_TAG = "STRING_READER";
	
	private StringReaderTaskListener listener = null;
	protected McResponse response = null;

    public StringAuthorizedReaderTask(StringReaderTaskListener listener) {
    	this.listener = listener;
    }
    
    @Override
    protected String doInBackground(AuthorizedURL... params) {
    	response = null;
    	String r = null;
    	
    	try {
    		r = HttpUtils.readStringWithAuthorization(params[0]);
            response = new McResponse(McResponse.Code.OK, "200 OK");
            return r;
    	} catch (Exception e) {
    		response = new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request");
            // Any exception yields a null string with ERROR_UNKNOWN, so listeners should check the
            // code before using the result.
            return null;
    	}
    }
    
    @Override
    protected void onPostExecute(String result) {
    	if(listener != null)
    		listener.onFinishStringReaderTask(response, result);
    }
    
    /**
     * Distinct from the same-named interface in StringReaderTask; a listener for both tasks must
     * implement both.
     */
    public interface StringReaderTaskListener {
    	void onFinishStringReaderTask(McResponse response, String result);
    }
}
