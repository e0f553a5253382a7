/*
 * Builds content-repository request URLs and runs them on a background reader task that reports
 * back through an IRequestListener. Each request formats a command with the library's customer
 * code and the requested ids, appends every setting from the settings manager as a query
 * parameter, and executes the task with the API key; the returned AsyncA2MTask wraps that task.
 * The nested reader reports progress 0 and 100 around the read and hands the parsed Content list
 * and a CrResponse to the listener.
 */
package de.dranevan.content.contentrepository;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.AsyncA2MTask;
import de.dranevan.content.Content;
import de.dranevan.content.ContentLibConstants;
import de.dranevan.content.IA2MTask;
import de.dranevan.content.utils.AuthorizedURL;
import de.dranevan.content.utils.ContentJsonParser;
import de.dranevan.content.utils.StringAuthorizedReaderTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ContentAccess implements IContentAccess {

    /** Constants **/
    private final static String LOG_TAG = "A2M_CONTENT_REP_ACCESS";

    @Override
    public IA2MTask requestContentList(List<String> items, IRequestListener<Content> listener) {

        ContentListReaderTask webServiceCallTask = null;
        try {
            webServiceCallTask = new ContentListReaderTask(listener);

            // create id list for request url
            String idsList = "";
            // Joins ids with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c"; an
            // empty list gives "".
            for (int i=0; i<items.size(); i++) {
                idsList += items.get(i);
                if (i < items.size()-1)
                    idsList += ",";
            }

            String url = MessageFormat.format(ContentLibConstants.CR_COMMAND_GET_CONTENTS, A2MContentLib.instance().getCustomerCode(), idsList)
                            + "&"
                            + A2MContentLib.instance().getSettingsManager().getAllQueryParameters();
            webServiceCallTask.execute(new AuthorizedURL(new URL(url), A2MContentLib.instance().getApiKey()));

        } catch (MalformedURLException e) {
            // The listener is told synchronously here, and the returned wrapper holds a task that
            // was created but never executed.
            listener.onFinishRequest(new CrResponse(CrResponse.Code.ERROR_UNKNOWN, "400 Bad request"), null);
        }
        return new AsyncA2MTask(webServiceCallTask);

    }

    @Override
    public IA2MTask requestContent(String id, IRequestListener<Content> listener) {

        ContentListReaderTask webServiceCallTask = null;
        try {
            webServiceCallTask = new ContentListReaderTask(listener);
            // Here the settings follow "?", while the list request appends them after "&".
            String url = MessageFormat.format(ContentLibConstants.CR_COMMAND_GET_CONTENT, A2MContentLib.instance().getCustomerCode(), id)
                            + "?"
                            + A2MContentLib.instance().getSettingsManager().getAllQueryParameters();
            webServiceCallTask.execute(new AuthorizedURL(new URL(url), A2MContentLib.instance().getApiKey()));
        } catch (MalformedURLException e) {
            listener.onFinishRequest(new CrResponse(CrResponse.Code.ERROR_UNKNOWN, "400 Bad request"), null);
        }
        return new AsyncA2MTask(webServiceCallTask);

    }


    /* * Sub classes * */
    private class ContentListReaderTask extends StringAuthorizedReaderTask {

        /** Fields  **/
        private IRequestListener listener = null;

        public ContentListReaderTask(IRequestListener listener) {
            super(null);

            this.listener = listener;
        }

        @Override
        protected String doInBackground(AuthorizedURL... urls) {

            String responseJson = null;
            // When offline the network read is skipped and null is returned; onPostExecute then
            // checks connectivity again to choose ERROR_NO_INTERNET.
            boolean isOnline = A2MContentLib.instance().isOnline();

            if (listener != null)
                listener.onProgressRequest(0, 100);

            if (isOnline)
                responseJson = super.doInBackground(urls);

            if (!this.isCancelled() && listener != null)
                listener.onProgressRequest(100, 100);

            return responseJson;
        }

        @Override
        protected void onPostExecute(String responseJson) {

            if (!this.isCancelled()) {
                // Starts as an empty list, so the listener gets an empty list, not null, when
                // parsing fails or nothing was read.
                List<Content> contents = new ArrayList<Content>();

                // Check API return
                if (responseJson != null) {
                    try {
                        // Create result list
                        contents = ContentJsonParser.parseContentListJson(responseJson);
                    } catch (JSONException e) {
                        response = new CrResponse(CrResponse.Code.ERROR_DATA_FORMAT, "400 Bad request");
                    }
                } else {
                    // A null result while online leaves the inherited response field as it is.
                    if (!A2MContentLib.instance().isOnline())
                        response = new CrResponse(CrResponse.Code.ERROR_NO_INTERNET, "No Internet");
                }

                if (listener != null)
                    listener.onFinishRequest(response, contents);
            }

        }
    }
}
