package de.dranevan.ar;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import de.dranevan.ar.db.DbAccessManager;
import de.dranevan.ar.utils.AssetUtils;

import java.util.Map;

/**
 * The Class A2MArLib. The entry class of the AR library. Initialize the library with {@link A2MArLib#init(Context, String, String, String, String, IA2MArLibListener)}.
 */
public final class A2MArLib {

    /**
     * The Constant LOG_TAG.
     */
    // @formatter:off
    private static final String LOG_TAG = "LIB_AR";
    // @formatter:on

    /**
     * The single instance.
     */
    private static A2MArLib _instance = null;

    /**
     * The is initialized.
     */
    private static boolean isInitialized = false;

    /**
     * The context.
     */
    private volatile Context context = null;

    /**
     * The catalog list manager.
     */
    private volatile ICatalogManager catalogListManager = null;

    /**
     * The content package manager.
     */
    private volatile IContentPackageManager contentPackageManager = null;

    /**
     * The settings manager.
     */
    private volatile ISettingsManager settingsManager = null;

    /**
     * The mc customer code.
     */
    private volatile String mcCustomerCode = null;

    /**
     * The mc account key.
     */
    private volatile String mcAccountKey = null;

    /**
     * The mc api key.
     */
    private volatile String mcApiKey = null;

    /**
     * The initial import path.
     */
    private String initialImportPath = null;

    /**
     * The Interface IA2MArLibListener. Callbacks for two progress updates, once in the beginning of the initilization, and once if the
     * initilization is finished.
     */
    public interface IA2MArLibListener {

        /**
         * Callback for a corresponding initilization progress update.
         *
         * @param currentProgress the current progress
         * @param maxProgress     the max progress
         */
        void onProgressInit(Integer currentProgress, Integer maxProgress);

        /**
         * Callback when the initilization is finished.
         *
         * @param arResponse including a response code
         */
        void onFinishInit(ArResponse arResponse);
    }

    /**
     * Constructor.
     */
    private A2MArLib() {
    }

    /**
     * Gets the one and only instance.
     *
     * @return the instance
     */
    public static A2MArLib instance() {
        // Created on the first call and kept until destroy() clears it; every later call returns
        // that same object.
        if (_instance == null) {
            _instance = new A2MArLib();
        }
        return _instance;
    }

    /**
     * For testing. Destroys the singleton instance of A2MArLib.
     */
    public static void destroy() {
        // Clearing both the instance and the flag lets a later init(...) run the full setup again.
        // A task started by an earlier init keeps running, since nothing cancels it here.
        _instance = null;
        isInitialized = false;
    }

    /**
     * Initialize the AR library. The android context is needed for file io and sql access.
     * The mcCustomerCode, mcAccountKey and mcApiKey are needed for the overall connection to the appear mediaconnector.
     * If the IA2MArLibListener is set, corresponding callbacks will be send to indicate the progress.
     *
     * @param context        the android context
     * @param customerCode   the customer code
     * @param accountKey     the account key
     * @param apiKey         the api key
     * @param dataPath       the data path, the folder from where the initial import should happen
     * @param libraryListener the IA2MArLibListener to get callbacks for the progress. May be null.
     * @return the iA2 m task with the handling for canceling the running task.
     * @throws IllegalStateException if one or more needed parameter is not set. Will be thrown synchronously.
     */
    @SuppressWarnings("unchecked")
    public IA2MTask init(final Context context, final String customerCode, final String accountKey, final String apiKey, final String dataPath, final IA2MArLibListener libraryListener) throws IllegalStateException {
        // A repeated call does no work and never invokes the listener. The returned wrapper holds
        // no task, so its cancel() returns false and isCancelled() stays false.
        if (isInitialized) {
            Log.d(LOG_TAG, "Library is already initialized.");
            return new AsyncA2MTask(null);
        }
        else if ((context == null) || (customerCode == null) || (accountKey == null) || (apiKey == null)) {
            // dataPath and libraryListener are optional, so only these four are checked. The check
            // runs before the flag is set, so a call that throws here can be retried.
            throw new IllegalStateException("One or more needed parameters are not set.");
        }

        // mark as isInitialized
        isInitialized = true;

        // create an AsyncTask for the initialisation tasks
        AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {

            // Everything in this method runs on the AsyncTask worker thread, so both listener
            // callbacks arrive off the main thread.
            @Override
            protected Object doInBackground(Object... params) {

                if (libraryListener != null)
                    libraryListener.onProgressInit(0, 100);

                // save values
                A2MArLib.this.context = context;
                A2MArLib.this.mcCustomerCode = customerCode;
                A2MArLib.this.mcAccountKey = accountKey;
                A2MArLib.this.mcApiKey = apiKey;
                A2MArLib.this.initialImportPath = dataPath;

                // get and instantiate library constant values
                ArLibConstants.instance(context);

                // create context dependent managers and access classes
                DbAccessManager dbAccessManager = new DbAccessManager(context);
                // The initialized flag is already true while this runs. Getters called right after
                // init returns pass their check but can still see null managers until these
                // assignments have happened.
                A2MArLib.this.catalogListManager = new CatalogManager(context, dbAccessManager);
                A2MArLib.this.contentPackageManager = new ContentPackageManager(context, dbAccessManager);
                A2MArLib.this.settingsManager = new SettingsManager(context);

                // get the PROPERTY_IS_FIRST_START property from the shared preferences
                SharedPreferences settings = context.getSharedPreferences(ArLibConstants.PLUGIN_PROPERTIES, Context.MODE_PRIVATE);
                // Defaults to true, so an install with no stored value counts as the first start.
                boolean isInitialStart = settings.getBoolean(ArLibConstants.PROPERTY_IS_FIRST_START, true);

                // if this is the initial start of the plugin and an
                // initial import path is passed to the init, do the initial import
                if ((dataPath != null) && isInitialStart) {

                    // copy the folder at the initialImportPath to the content packages dir
                    AssetUtils.copyAssetFolder(context, dataPath, ArLibConstants.getContentPackagesDir(false));
                    // import this asset data to be available in the app
                    A2MArLib.this.contentPackageManager.importFromInitialImportAssets();
                }

                // get an editor to set the PROPERTY_IS_FIRST_START property
                // to false and save
                SharedPreferences.Editor editor = settings.edit();
                // The flag is cleared even when dataPath was null. An import path passed to init
                // after the first run is therefore never copied.
                editor.putBoolean(ArLibConstants.PROPERTY_IS_FIRST_START, false);
                editor.commit();

                // cleanup the basedir of all unused files in the beginning
                A2MArLib.this.getCatalogManager().cleanup();
                // These getters pass their check because the flag was set before the task started.
                A2MArLib.this.getContentPackageManager().cleanup();

                // Only the success path reports. An exception thrown above ends the task without
                // onFinishInit being called.
                if (libraryListener != null) {
                    libraryListener.onProgressInit(100, 100);

                    // publish a OK onFinish event, the plugin was successfully initialized
                    libraryListener.onFinishInit(new ArResponse(ArResponse.Code.OK, null));
                }

                return null;
            }

        };
        // Runs with no parameters; doInBackground reads everything it needs from the captured
        // finals.
        asyncTask.execute();

        // set the AsyncTask to the async task wrapper and return it
        return new AsyncA2MTask(asyncTask);
    }

    /**
     * Gets the mediaconnector customer code.
     *
     * @return the customerCode as String
     * @throws IllegalStateException if the plugin is not initialized.
     */
    public String getCustomerCode() throws IllegalStateException {
        if (!isInitialized) {
            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return mcCustomerCode;
    }

    /**
     * Gets the mediaconnector account key.
     *
     * @return the accountKey as String
     * @throws IllegalStateException if the plugin is not initialized.
     */
    public String getAccountKey() throws IllegalStateException {
        if (!isInitialized) {
            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return mcAccountKey;
    }

    /**
     * Gets the mediaconnector api key.
     *
     * @return the apiKey as String
     * @throws IllegalStateException if the plugin is not initialized.
     */
    public String getApiKey() throws IllegalStateException {
        if (!isInitialized) {
            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        return mcApiKey;
    }

    /**
     * Returns whether a connection to the mediaconnector is possible or not.
     *
     * @return true, if the network connection is connected or is connecting
     * @throws IllegalStateException if the plugin is not initialized.
     */
    public boolean isOnline() throws IllegalStateException {
        if (!isInitialized) {
            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        // Reads the context stored by the background task. Calling this before that assignment has
        // run throws a NullPointerException.
        ConnectivityManager connMgr = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network this is false; a network that is still connecting already counts
        // as online.
        return (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
    }

    /**
     * Get the CatalogManager.
     *
     * @return the ICatalogManager
     * @throws IllegalStateException if the plugin is not initialized.
     */
    public ICatalogManager getCatalogManager() throws IllegalStateException {
        if (!isInitialized) {
            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }


        // Non-null only after the init task has built the managers; the same holds for the two
        // getters below.
        return this.catalogListManager;
    }

    /**
     * Get the ContentPackageManager.
     *
     * @return the IContentPackageManager
     * @throws IllegalStateException if the plugin is not initialized.
     */
    public IContentPackageManager getContentPackageManager() throws IllegalStateException {
        if (!isInitialized) {
            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }


        return this.contentPackageManager;
    }

    /**
     * Get the Settings Manager.
     *
     * @return the ISettingsManager
     * @throws IllegalStateException if the plugin is not initialized.
     */
    public ISettingsManager getSettingsManager() throws IllegalStateException {
        if (!isInitialized) {
            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }


        return this.settingsManager;
    }

    /**
     * Set the map with user settings. These values are used in the JS Bridge in A2M.USER_SETTINGS.
     *
     * @param settings the settings map
     * @throws IllegalStateException if the plugin is not initialized.
     */
    public void setUserSettingsMap(Map<String, String> settings) throws IllegalStateException {
        if (!isInitialized) {
            throw new IllegalStateException("Library is not initialized. Call A2MArLib.init(...).");
        }

        // Throws a NullPointerException if the init task has not yet created the settings manager.
        settingsManager.setUserSettingsMap(settings);
    }
}
