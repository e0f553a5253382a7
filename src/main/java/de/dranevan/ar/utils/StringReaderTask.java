/*
 * Fetches a string from a plain URL through HttpUtils.readString on a background thread, then
 * hands the status and text to the listener on the UI thread. The response set in doInBackground
 * is what onPostExecute delivers. Only the first URL given is read.
 */
package de.dranevan.ar.utils;

import android.os.AsyncTask;

import de.dranevan.ar.mediaconnector.McResponse;

import java.net.URL;

public class StringReaderTask extends AsyncTask< URL, Integer, String > {

	private static final String LOG_TAG = "STRING_READER";
	
	private StringReaderTaskListener listener = null;
	protected McResponse response = null;

    public StringReaderTask(StringReaderTaskListener listener) {
    	this.listener = listener;
    }
    
    @Override
    protected String doInBackground(URL... params) {
    	response = null;
    	String r = null;
    	
    	try {
    		r = HttpUtils.readString(params[0]);
            response = new McResponse(McResponse.Code.OK, "200 OK");
            return r;
    	} catch (Exception e) {
    		response = new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request");
            // On failure the listener gets ERROR_UNKNOWN and a null string, never partial text.
            return null;
    	}
    }
    
    @Override
    protected void onPostExecute(String result) {
    	if(listener != null)
    		listener.onFinishStringReaderTask(response, result);
    }
    
    /**
     * Separate type from the same-named interface in StringAuthorizedReaderTask.
     */
    public interface StringReaderTaskListener {
    	void onFinishStringReaderTask(McResponse response, String result);
    }
}
