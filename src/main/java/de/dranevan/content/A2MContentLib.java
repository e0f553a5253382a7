/*
 * Keeps one shared library instance that owns the Android context, the customer code and API key,
 * and the content, content handler, settings and analytics managers. init checks its arguments and
 * sets a static flag. It then runs an AsyncTask that stores the values, sets up the constants
 * holder, builds the managers over one database access object, clears the first-start preference,
 * runs the content manager's cleanup and reports to an optional listener. Getters and
 * setUserSettingsMap throw while the flag is false. destroy drops the instance and clears the
 * flag, so init has to run again before further use.
 */
package de.dranevan.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import de.dranevan.content.db.DbAccessManager;
import de.dranevan.content.handler.ContentHandlerManager;
import de.dranevan.content.handler.IContentHandlerManager;

import java.util.Map;

/**
 * Base class for the use of the library. it handles several initialisations and
 * helps other classes to get and use their used managers with one central point of access.
 */
public final class A2MContentLib {

    private static final String LOG_TAG = "LIB_CONTENT";

    /*
     * additional stuff (singleton, library state)
     * --------------------------------------------------------------------------------
     * here we implement the standard singleton pattern and
     * other elements to get a consistent state of the library
     */

    private static A2MContentLib _instance = null;

    /**
     * Static, so it outlives the instance. After destroy, a new instance() starts with null
     * managers, and its getters throw until init runs again.
     */
    private static boolean isInitialized;

    public static A2MContentLib instance() {

        if (_instance == null) {
            _instance = new A2MContentLib();
        }

        return _instance;
    }

    /**
     * Leaves the old instance's managers alone. Anyone still holding that instance gets exceptions
     * from its getters, because the flag it checks is static.
     */
    public static void destroy() {

        _instance = null;

        isInitialized = false;
    }

    /*
     * stuff needed for initialisation
     * --------------------------------------------------------------------------------
     */

    private A2MContentLib() {

        this.context = null;

        this.crCustomerCode = null;
        this.crApiKey = null;
        this.initialImportPath = null;

        this.contentManager = null;
        this.contentHandlerManager = null;
        this.settingsManager = null;
        this.analyticsManager = null;
    }

    /**
     * Both callbacks are invoked on the AsyncTask's background thread, not on the main thread, so
     * listeners have to post UI work themselves.
     */
    public interface IA2MContentLibListener {

        public void onFinishInit(ContentResponse response);

        public void onProgressInit(Integer doneSteps, Integer allSteps);
    }

    private volatile Context context;

    private volatile String crCustomerCode;

    private volatile String crApiKey;

    private String initialImportPath;

    private volatile IContentManager contentManager;

    private volatile IContentHandlerManager contentHandlerManager;

    private volatile ISettingsManager settingsManager;

    private volatile IAnalyticsManager analyticsManager;

    /**
     * If the flag is already set, this returns a wrapper around no task, whose cancel and
     * isCancelled both return false, and never calls the listener. Context, customer code and API
     * key must be non-null; the import path and the listener may be null.
     */
    public IA2MTask init(

            final Context _context,
            final String _customerCode,
            final String _apiKey,
            final String _initialImportPath,
            final IA2MContentLibListener _callback

    ) throws IllegalStateException {


        if (isInitialized) {

            Log.d(LOG_TAG, "Library is already initialized.");

            return new AsyncA2MTask(null);

        } else if (_context == null || _customerCode == null || _apiKey == null) {

            throw new IllegalStateException("One or more needed parameters are not set.");

        }

        // Set before the background work starts, so a second init returns at once. From here on
        // the getters pass their check, but they return null managers until doInBackground has
        // assigned them, which onFinishInit signals.
        isInitialized = true;

        AsyncTask a2mTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {

                if (_callback != null) {

                    _callback.onProgressInit(0, 100);
                }

                // save context and needed keys

                context = _context;

                crCustomerCode = _customerCode;
                crApiKey = _apiKey;

                initialImportPath = _initialImportPath;

                // init the constants object, to handle app specific stuff

                ContentLibConstants.instance(context);

                // initialize and save managers

                DbAccessManager dbAccessManager = new DbAccessManager(context);

                // The fields are volatile so that values written on the worker thread are seen by
                // threads calling the getters afterwards.
                contentManager = new ContentManager(context, dbAccessManager);
                contentHandlerManager = new ContentHandlerManager();

                settingsManager = new SettingsManager(context);
                analyticsManager = new A2MLogAnalyticsManager(context);

                // read the first start flag of the application

                SharedPreferences prefs = context.getSharedPreferences(ContentLibConstants.PLUGIN_PROPERTIES,
                        context.MODE_PRIVATE);

                // A missing key reads as true, so only the app's very first run sees true; the
                // value is written back as false just below.
                boolean isFirstStart = prefs.getBoolean(ContentLibConstants.PROPERTY_IS_FIRST_START, true);



                // mark the application as already started
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(ContentLibConstants.PROPERTY_IS_FIRST_START, false);
                editor.commit();

                // cleanup before returning

                getContentManager().cleanup();

                // finally notify the listener

                if (_callback != null) {

                    // Progress is only reported as 0 of 100 at the start and 100 of 100 here, and
                    // the response code is always OK. An exception earlier in this method ends the
                    // task without any finish callback.
                    _callback.onProgressInit(100, 100);
                    _callback.onFinishInit(

                            new ContentResponse(ContentResponse.Code.OK, null)

                    );

                }

                return null;
            }
        };

        // AsyncTask.execute has to be called on the main thread, so init has to be as well.
        a2mTask.execute();

        // The wrapper cancels with cancel(false), and doInBackground never checks for
        // cancellation, so cancelling does not stop setup once it has started.
        return new AsyncA2MTask(a2mTask);
    }

    /*
     * access methods
     * --------------------------------------------------------------------------------
     */

    public String getCustomerCode() throws IllegalStateException {

        if (!isInitialized) {

            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return this.crCustomerCode;
    }

    public String getApiKey() throws IllegalStateException {

        if (!isInitialized) {

            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return this.crApiKey;
    }

    /**
     * check if the device is online or not
     *
     * @return true if online
     * @throws IllegalStateException
     */
    public boolean isOnline() throws IllegalStateException {

        if (!isInitialized) {

            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which counts as offline; a
        // network that is still connecting counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }

        return false;
    }

    /*
     * manager access
     * --------------------------------------------------------------------------------
     */

    public IContentManager getContentManager() throws IllegalStateException {

        if (!isInitialized) {

            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return this.contentManager;
    }


    public IContentHandlerManager getContentHandlerManager() throws IllegalStateException {

        if (!isInitialized) {

            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return this.contentHandlerManager;
    }

    public ISettingsManager getSettingsManager() throws IllegalStateException {

        if (!isInitialized) {

            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return this.settingsManager;
    }

    public IAnalyticsManager getAnalyticsManager() throws IllegalStateException {

        if (!isInitialized) {

            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return this.analyticsManager;
    }

    /*
     * manager injection (use of custom managers or stubs)
     * --------------------------------------------------------------------------------
     */

    public void setContentHandlerManager(IContentHandlerManager _manager) {

        // Neither injection setter checks the flag. A manager set before init finishes is
        // overwritten by the one init builds, so custom managers belong after onFinishInit.
        this.contentHandlerManager = _manager;
    }

    public void setAnalyticsManager(IAnalyticsManager _manager) {

        this.analyticsManager = _manager;
    }

    /*
     * update dynamic settings
     * --------------------------------------------------------------------------------
     */

    /**
     * sets the user settings map which is used for storing various settings that can be used
     * internally by other methods, e.g.
     * analytics_optout = "false" | "true"
     *
     * @param settings
     */
    public void setUserSettingsMap(Map<String, String> settings) throws IllegalStateException {

        if (!isInitialized) {

            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        // The analytics manager reads the analytics_optout value from these settings on every hit.
        this.settingsManager.setUserSettingsMap(settings);

    }
}
