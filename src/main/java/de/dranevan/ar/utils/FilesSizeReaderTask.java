/*
 * Sums the Content-Length reported by each URL in a map on a background thread and hands the
 * total, with a status response, to the listener on the UI thread. doInBackground writes the
 * response field and onPostExecute later reads it, so both rely on AsyncTask running them in that
 * order on one instance. Only the first map passed to execute is read.
 */
package de.dranevan.ar.utils;

import android.os.AsyncTask;

import de.dranevan.ar.mediaconnector.McResponse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class FilesSizeReaderTask extends AsyncTask< Map<String, URL>, Integer, Integer > {

	private static final String LOG_TAG = "FILES_SIZE_READER";
	
	private FilesSizeReaderTaskListener listener = null;
	private McResponse response = null;

    public FilesSizeReaderTask(FilesSizeReaderTaskListener listener) {
    	this.listener = listener;
    }
    
    @Override
    protected Integer doInBackground(Map<String, URL>... params) {
    	response = null;
    	int r = 0;
    	
    	try {
    		Iterator<String> i = params[0].keySet().iterator();
    		while(i.hasNext()) {
    			String id = i.next();
    			URL url = params[0].get(id);
    			
    			// Null URLs are skipped and add nothing to the total.
    			if(url != null) {
        			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        	    	try {
        	    		urlConnection.setReadTimeout(10000);
        	    		urlConnection.setConnectTimeout(10000);
        	    		urlConnection.connect();
        	    		
        	    		// getContentLength gives -1 when the size is unknown, so it is clamped to
        	    		// 0; lengths 500, -1 and 300 sum to 800.
        	    		r += Math.max(urlConnection.getContentLength(), 0);
        	    	} finally {
     		            urlConnection.disconnect();
        	        }
    			}
    		}
            
            response = new McResponse(McResponse.Code.OK, "200 OK");
            return r;
    	} catch (Exception e) {
    		// The partial sum is still returned, so a listener may get ERROR_UNKNOWN together with
    		// a nonzero count of the URLs read before the failure.
    		response = new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request");
            return r;
    	}
    }
    
    @Override
    protected void onPostExecute(Integer result) {
    	if(listener != null)
    		listener.onFinishFilesSizeReaderTask(response, result);
    }
    
    public interface FilesSizeReaderTaskListener {
    	void onFinishFilesSizeReaderTask(McResponse response, Integer result);
    }
}
