/*
 * Gives JavaScript in a WebView a string key/value store kept in a private shared-preferences
 * file, with get, set, remove, clear and a JSON dump of all entries.
 */
package de.dranevan.ar;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class WebAppStorageInterface {
    private SharedPreferences settings = null;

    public WebAppStorageInterface(Context context) {
        // A different file from the lib settings file, so web app items and settings do not mix.
        settings = context.getSharedPreferences("A2M_PLUGIN_WEBAPP_PROPERTIES", Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(key, value);
        edit.commit();
    }

    @JavascriptInterface
    public String getItem(String key) {
        // A missing key gives null to the caller.
        return settings.getString(key, null);
    }

    @JavascriptInterface
    public String getAll() {
        // Serialises every stored entry into one JSON object text.
        return new JSONObject(settings.getAll()).toString();
    }

    @JavascriptInterface
    public void removeItem(String key) {
        SharedPreferences.Editor edit = settings.edit();
        edit.remove(key);
        edit.commit();
    }

    @JavascriptInterface
    public void clear() {
        SharedPreferences.Editor edit = settings.edit();
        edit.clear();
        edit.commit();
    }
}
