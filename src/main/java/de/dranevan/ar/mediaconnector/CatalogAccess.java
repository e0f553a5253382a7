/*
 * Builds Media Connector catalog request URLs and runs them on a background reader task that
 * reports to a listener. The URLs are made from the library singleton's customer code, the account
 * key or a catalog id, and the settings query parameters. Both requests share one inner task,
 * which reports progress 0 of 100 and fetches only when the device is online. It then reports 100
 * of 100 unless cancelled, and on the main thread parses the JSON into a catalog list that goes to
 * the listener with the response. A URL that cannot be built is reported to the listener at once
 * instead.
 */
package de.dranevan.ar.mediaconnector;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArLibConstants;
import de.dranevan.ar.AsyncA2MTask;
import de.dranevan.ar.Catalog;
import de.dranevan.ar.IA2MTask;
import de.dranevan.ar.utils.AuthorizedURL;
import de.dranevan.ar.utils.CatalogJsonParser;
import de.dranevan.ar.utils.StringAuthorizedReaderTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Accessor to the processed Media Connector Catalog data.
 */
public class CatalogAccess implements ICatalogAccess {

    private static final String LOG_TAG = "A2M_AR_CATALOG_ACCESS";

    /* (non-Javadoc)
     * @see de.dranevan.ar.mediaconnector.ICatalogAccess#requestAllCatalogs(de.dranevan.ar.mediaconnector.IRequestListener)
     */
    @Override
    public IA2MTask requestAllCatalogs(IRequestListener<Catalog> requestListener) {
        CatalogAccess.CatalogListReaderTask task = null;
        try {
            task = new CatalogAccess.CatalogListReaderTask(requestListener);

            // reading
            String url = MessageFormat.format(ArLibConstants.MC_COMMAND_GET_CATALOGS, A2MArLib.instance().getCustomerCode(), A2MArLib.instance().getAccountKey()) + "?" + A2MArLib.instance().getSettingsManager().getAllQueryParameters();
            // The URL is paired with the library's API key so the reader task can authorize the
            // request.
            task.execute(new AuthorizedURL(new URL(url), A2MArLib.instance().getApiKey()));

        } catch (MalformedURLException e) {
            // The listener gets ERROR_UNKNOWN with a null list right away, and the task created
            // above is never started.
            requestListener.onFinishRequest(new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request"), null);
        }

        // A task wrapper is returned on both paths, so the caller always gets a handle.
        return new AsyncA2MTask(task);
    }


    /* (non-Javadoc)
     * @see de.dranevan.ar.mediaconnector.ICatalogAccess#requestCatalog(java.lang.String, de.dranevan.ar.mediaconnector.IRequestListener)
     */
    @Override
    public IA2MTask requestCatalog(String catalogId, IRequestListener<Catalog> requestListener) {
        CatalogAccess.CatalogListReaderTask task = null;
        try {
            task = new CatalogAccess.CatalogListReaderTask(requestListener);

            // reading
            String url = MessageFormat.format(ArLibConstants.MC_COMMAND_GET_CATALOG, A2MArLib.instance().getCustomerCode(), catalogId) + "?" + A2MArLib.instance().getSettingsManager().getAllQueryParameters();
            task.execute(new AuthorizedURL(new URL(url), A2MArLib.instance().getApiKey()));

        } catch (MalformedURLException e) {
            requestListener.onFinishRequest(new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request"), null);
        }

        return new AsyncA2MTask(task);
    }


    private class CatalogListReaderTask extends StringAuthorizedReaderTask {

        private IRequestListener listener = null;


        public CatalogListReaderTask(IRequestListener listener) {
            super(null);
            this.listener = listener;
        }

        @Override
        protected String doInBackground(AuthorizedURL... urls) {
            // Online state is read once up front; when offline, no request is made and the result
            // stays null.
            boolean hasInternet = A2MArLib.instance().isOnline();

            if (this.listener != null) {
                this.listener.onProgressRequest(0, 100);
            }

            String result = null;
            if (hasInternet) {
                result = super.doInBackground(urls);
            }

            // A cancelled task skips the final progress report.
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

            // An empty list is the default, so the listener receives a non-null list even when
            // reading or parsing fails.
            List<Catalog> catalogs = new ArrayList<Catalog>();

            if (result != null) {
                try {
                    catalogs = CatalogJsonParser.parseCatalogListJson(result);
                } catch (JSONException e) {
                    // The inherited response is replaced, so a parse failure reports
                    // ERROR_DATA_FORMAT with the empty list.
                    response = new McResponse(McResponse.Code.ERROR_DATA_FORMAT, "400 Bad request");
                }
            } else {
                // A null result while still online keeps whatever response the base reader set;
                // only a lost connection is reported as ERROR_NO_INTERNET.
                if (!A2MArLib.instance().isOnline()) {
                    response = new McResponse(McResponse.Code.ERROR_NO_INTERNET, "No Internet");
                }
            }

            if (this.listener != null) {
                this.listener.onFinishRequest(response, catalogs);
            }
        }
    }

}
