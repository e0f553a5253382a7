/*
 * Requests Media Connector content packages, either one by id or all packages of a catalog,
 * through a background reader task that reports to a listener. Each URL combines the library
 * singleton's customer code, the package or catalog id, and the settings query parameters, and is
 * sent together with the API key. The inner task reports progress 0 of 100, fetches only when the
 * device is online, and reports 100 of 100 unless cancelled. It then parses the JSON into content
 * packages on the main thread and passes them with the response to the listener. A URL that cannot
 * be built is reported to the listener at once.
 */
package de.dranevan.ar.mediaconnector;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArLibConstants;
import de.dranevan.ar.AsyncA2MTask;
import de.dranevan.ar.ContentPackage;
import de.dranevan.ar.IA2MTask;
import de.dranevan.ar.utils.AuthorizedURL;
import de.dranevan.ar.utils.ContentPackageJsonParser;
import de.dranevan.ar.utils.StringAuthorizedReaderTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Accessor to the processed Media Connector ContentPackage data.
 */
public class ContentPackageAccess implements IContentPackageAccess {

    private static final String LOG_TAG = "A2M_CONTENTPKG_ACCESS";

    /* (non-Javadoc)
     * @see de.dranevan.ar.mediaconnector.IContentPackageAccess#requestContentPackage(java.lang.String, de.dranevan.ar.mediaconnector.IRequestListener)
     */
    @Override
    public IA2MTask requestContentPackage(String packageId, IRequestListener<ContentPackage> requestListener) {
        ContentPackageAccess.ContentPackageListReaderTask task = null;

        // Package ids may carry an "mc." prefix that the server does not use, so "mc.42" is
        // requested as "42"; a null id throws here.
        if (packageId.startsWith("mc.")) {
            packageId = packageId.substring("mc.".length());
        }

        try {
            task = new ContentPackageAccess.ContentPackageListReaderTask(requestListener);

            // reading
            String url = MessageFormat.format(ArLibConstants.MC_COMMAND_GET_CONTENT_PACKAGE, A2MArLib.instance().getCustomerCode(), packageId) + "?" + A2MArLib.instance().getSettingsManager().getAllQueryParameters();
            task.execute(new AuthorizedURL(new URL(url), A2MArLib.instance().getApiKey()));

        } catch (MalformedURLException e) {
            // The listener gets ERROR_UNKNOWN and a null list immediately; the created task is not
            // executed.
            requestListener.onFinishRequest(new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request"), null);
        }

        // A wrapper is returned even on the failure path, holding the task that was never started.
        return new AsyncA2MTask(task);
    }


    /* (non-Javadoc)
     * @see de.dranevan.ar.mediaconnector.IContentPackageAccess#requestContentPackagesByCatalog(java.lang.String, de.dranevan.ar.mediaconnector.IRequestListener)
     */
    @Override
    public IA2MTask requestContentPackagesByCatalog(String catalogId, IRequestListener<ContentPackage> requestListener) {
        ContentPackageAccess.ContentPackageListReaderTask task = null;
        try {
            task = new ContentPackageAccess.ContentPackageListReaderTask(requestListener);

            // reading
            String url = MessageFormat.format(ArLibConstants.MC_COMMAND_GET_CONTENT_PACKAGES, A2MArLib.instance().getCustomerCode(), catalogId) + "?" + A2MArLib.instance().getSettingsManager().getAllQueryParameters();
            task.execute(new AuthorizedURL(new URL(url), A2MArLib.instance().getApiKey()));

        } catch (MalformedURLException e) {
            requestListener.onFinishRequest(new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request"), null);
        }

        return new AsyncA2MTask(task);
    }


    private class ContentPackageListReaderTask extends StringAuthorizedReaderTask {

        private IRequestListener listener = null;


        public ContentPackageListReaderTask(IRequestListener listener) {
            super(null);
            this.listener = listener;
        }

        @Override
        protected String doInBackground(AuthorizedURL... urls) {
            // Connectivity is checked before the progress report; when offline, no fetch happens
            // and the result remains null.
            boolean hasInternet = A2MArLib.instance().isOnline();

            if (this.listener != null) {
                this.listener.onProgressRequest(0, 100);
            }

            String result = null;
            if (hasInternet) {
                result = super.doInBackground(urls);
            }

            // The completion progress is only sent when the task has not been cancelled.
            if (!isCancelled()) {
                if (this.listener != null) {
                    this.listener.onProgressRequest(100, 100);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                return;
            }

            // Starting from an empty list means the listener never gets null here, even on
            // failure.
            List<ContentPackage> contentPackages = new ArrayList<ContentPackage>();

            if (result != null) {
                try {
                    // The same "mc." prefix that requestContentPackage strips is passed to the
                    // parser along with the raw JSON.
                    contentPackages = ContentPackageJsonParser.parseContentPackageListJson(result, "mc.");
                } catch (JSONException e) {
                    // Parse errors here are reported as ERROR_UNKNOWN, not ERROR_DATA_FORMAT as in
                    // the catalog reader.
                    response = new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request");
                }
            } else {
                // A null result is only turned into ERROR_NO_INTERNET if the device is offline
                // now; otherwise the base reader's response is kept.
                if (!A2MArLib.instance().isOnline()) {
                    response = new McResponse(McResponse.Code.ERROR_NO_INTERNET, "No Internet");
                }
            }

            if (this.listener != null) {
                this.listener.onFinishRequest(response, contentPackages);
            }
        }
    }

}
