package de.dranevan.ar;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;

/**
 * A Java/JavaScript-Interface, which provides methods that can be called from the JavaScript side.
 * It exposes the SettingsManager and its methods.
 */
public class WebAppUserSettingsInterface {
    private static final String LOG_TAG = "WEB_APP_INTERFACE_USERSETTINGS";

    private Context context = null;

    /**
     * Constructor.
     * @param context
     */
    public WebAppUserSettingsInterface(Context context) {
        // The context is kept, but every call resolves the settings through A2MArLib.instance().
        this.context = context;
    }

    /**
     * Returns the value of a setting.
     */
    @JavascriptInterface
    public String getValue(String key) {
        // Resolution follows SettingsManager.getValue: lib values first, then device values, then
        // user values.
        return A2MArLib.instance().getSettingsManager().getValue(key);
    }

    /**
     * Returns the keys of all settings as a JSON array text.
     */
    @JavascriptInterface
    public String getAllKeys() {
        return new JSONArray(A2MArLib.instance().getSettingsManager().getAllKeys()).toString();
    }

    /**
     * Stores a setting as lib setting.
     */
    @JavascriptInterface
    public void setKeyValue(String key, String value) {
        // Writes always go to the persisted lib settings. They then override device and user
        // values with the same key in getValue.
        A2MArLib.instance().getSettingsManager().setLibKeyValue(key, value);
    }
}
