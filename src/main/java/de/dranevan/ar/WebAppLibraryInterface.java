package de.dranevan.ar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

/**
 * A Java/JavaScript-Interface, which provides methods that can be called from the JavaScript side.
 * It exposes information about the app and the library.
 */
public class WebAppLibraryInterface {
    private static final String LOG_TAG = "WEB_APP_INTERFACE_LIB";

    private Context context = null;

    // region Constructor
    // /////////////////////////////////////////////////////////

    /**
     * Constructor.
     * @param context
     */
    public WebAppLibraryInterface(Context context) {
        // Methods marked @JavascriptInterface are callable from page script once this object is
        // added to a WebView.
        this.context = context;
    }
    // endregion


    // region Public methods
    // /////////////////////////////////////////////////////////

    /**
     * Returns the package name of the app.
     */
    @JavascriptInterface
    public String getAppIdentifier() {
        return context.getPackageName();
    }

    /**
     * Returns the version name of the app, or null if it can not be retrieved.
     */
    @JavascriptInterface
    public String getAppVersion() {
        String version = null;

        try {
            // Returns null if the package lookup fails. SettingsManager uses "" in the same case.
            version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // version stays null
        }

        return version;
    }

    /**
     * Returns the version of the AR library.
     */
    @JavascriptInterface
    public String getArLibVersion() {
        // Fixed string returned as is. It does not depend on the app's own version.
        return ArLibConstants.LIB_VERSION;
    }
    // endregion
}
