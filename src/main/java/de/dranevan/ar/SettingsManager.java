/*
 * Collects key/value string settings from three sources and answers lookups and query strings over
 * them. Lib settings come from a private shared-preferences file and are written back through
 * setLibKeyValue. Device settings are read at construction from the package manager, Build and the
 * resources, and locale and country are refreshed before each device-aware read. User settings are
 * a map handed in through setUserSettingsMap. getValue checks lib, then device, then user, while
 * the query methods merge maps into one JSON text, URL-encode it and put a parameter name in
 * front.
 */
package de.dranevan.ar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of the ISettingsManager.
 * Encapsulates all defined settings from library, device and user.
 */
public class SettingsManager implements ISettingsManager {
    private static final String LOG_TAG = "SETTINGS_MANAGER";
    /**
     * Name of the preferences file behind the lib settings map; setLibKeyValue writes to the same
     * file, so its entries come back on the next construction.
     */
    private static final String USER_SHARED_PREFS_NAME = "ArLibUserSettings";

    /**
     * Charset name passed to URLEncoder by both query methods.
     */
    private static final String URL_ENCODING = "utf-8";

    private Context context = null;

    /**
     * Lib and device maps are filled in the constructor; the user map starts empty until
     * setUserSettingsMap replaces it.
     */
    private Map<String, String> libSettingsMap = null;
    private Map<String, String> deviceSettingsMap = null;
    private Map<String, String> userSettingsMap = null;

    /**
     * Constructor.
     * @param context Context used to read preferences and device information.
     */
    public SettingsManager(Context context) {
        // The context must be set before the restore calls, since both read preferences and
        // resources through it.
        this.context = context;
        libSettingsMap = new HashMap<String, String>();
        deviceSettingsMap = new HashMap<String, String>();
        userSettingsMap = new HashMap<String, String>();

        restoreLibSettings(libSettingsMap);
        restoreDeviceSettings(deviceSettingsMap);
    }

    /**
     * {@inheritDoc}
     */
    public void setUserSettingsMap(Map<String, String> userSettingsMap) {
        // Keeps the caller's map itself, so later changes the caller makes to it show up in
        // lookups and query strings.
        this.userSettingsMap = userSettingsMap;
    }

    /**
     * Restore lib settings from storage.
     * @param libSettingsMap Reference from an external instance.
     */
    private void restoreLibSettings(Map<String,String> libSettingsMap) {
        // app/lib-settings
        SharedPreferences settings = this.context.getSharedPreferences(USER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // getAll returns each entry with its stored type; values are turned into text below, so a
        // stored int 3 becomes "3".
        Map<String, ?> allStorageEntries = settings.getAll();

        if (null != allStorageEntries) {
            for (Map.Entry<String, ?> entry : allStorageEntries.entrySet()) {
                // A null value stays null instead of becoming the text "null".
                libSettingsMap.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
    }

    /**
     * Restore immutable device settings.
     * Device settings are only available from Android API.
     * @param deviceSettingsMap Reference from an external instance.
     */
    private void restoreDeviceSettings(Map<String,String> deviceSettingsMap) {
        // get app_version (versionName)
        String appVersion = "";
        try {
            appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // The error is only logged; app_version is then stored as the empty string.
            Log.e(LOG_TAG, "Failed to find app package name.", e);
        }

        // get os_version
        String osVersion = android.os.Build.VERSION.RELEASE;

        // get manufacturer
        String manufacturer = android.os.Build.MANUFACTURER;

        // get model
        String deviceModel = android.os.Build.MODEL;

        // get density
        String density = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);

        // get screen_size
        String screenSize = getSizeName();

        // add device settings to map
        deviceSettingsMap.put("app_version", appVersion);
        deviceSettingsMap.put("os_version", osVersion);
        deviceSettingsMap.put("manufacturer", manufacturer);
        deviceSettingsMap.put("model", deviceModel);
        deviceSettingsMap.put("density", density);
        deviceSettingsMap.put("screen_size", screenSize);

        // Locale and country are put in here too, so the map is complete right after construction.
        updateAlterableDeviceSettings(deviceSettingsMap);
    }

    /**
     * Update mutable device settings.
     * It should be called anew before device settings are about to be used.
     * @param deviceSettingsMap Reference from an external instance.
     */
    private void updateAlterableDeviceSettings(Map<String,String> deviceSettingsMap) {
        // get locale of device
        String deviceLocale = Locale.getDefault().toString();

        // get country of device
        String deviceCountry = Locale.getDefault().getCountry();

        // add device settings to map
        deviceSettingsMap.put("device_locale", deviceLocale);
        deviceSettingsMap.put("device_country", deviceCountry);
    }

    private String getSizeName() {
        // Masking keeps only the size bits of screenLayout, so other layout flags do not affect
        // the match; any value outside the four known sizes gives "undefined".
        switch (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * {@inheritDoc}
     */
    public Set<String> getAllKeys() {
        // A new set, so a key held in several maps appears once and changes to the result do not
        // touch the maps.
        Set<String> result = new HashSet<String>(libSettingsMap.keySet());
        result.addAll(deviceSettingsMap.keySet());
        result.addAll(userSettingsMap.keySet());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public Set<String> getAllLibKeys() {
        // Returns the map's own key view, not a copy; removing a key from it removes the setting
        // from memory but not from the preferences file.
        return libSettingsMap.keySet();
    }

    /**
     * {@inheritDoc}
     */
    public Set<String> getAllDeviceKeys() {
        return deviceSettingsMap.keySet();
    }

    /**
     * {@inheritDoc}
     */
    public Set<String> getAllUserKeys() {
        return this.userSettingsMap.keySet();
    }

    /**
     * {@inheritDoc}
     */
    public String getValue(String key) {
        // Refreshes locale and country first so a locale change since construction is seen. Lookup
        // order is lib, device, user: a key in several maps returns the lib value, and containsKey
        // means a lib key stored with a null value still wins.
        updateAlterableDeviceSettings(deviceSettingsMap);
        if (libSettingsMap.containsKey(key)) {
            return libSettingsMap.get(key);
        }
        else if (deviceSettingsMap.containsKey(key)) {
            return deviceSettingsMap.get(key);
        }
        else {
            // Null when no map holds the key.
            return userSettingsMap.get(key);
        }
    }

    /**
     * Set a lib setting and persist it in the shared preferences.
     * @param key Key of the setting.
     * @param value Value of the setting.
     */
    public void setLibKeyValue(String key, String value) {
        // Memory is updated first, then the preferences file; commit writes synchronously, so the
        // value is on disk when the method returns.
        libSettingsMap.put(key, value);

        SharedPreferences settings = this.context.getSharedPreferences(USER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * @see ISettingsManager#getLibValue(String)
     */
    public String getLibValue(String key) {
        // No refresh here, since lib values only change through setLibKeyValue.
        return libSettingsMap.get(key);
    }

    /**
     * {@inheritDoc}
     */
    public String getDeviceValue(String key) {
        // Same refresh as getValue, so device_locale and device_country are current.
        updateAlterableDeviceSettings(deviceSettingsMap);
        return deviceSettingsMap.get(key);
    }

    /**
     * {@inheritDoc}
     */
    public String getUserValue(String key) {
        return userSettingsMap.get(key);
    }

    /**
     * {@inheritDoc}
     */
    public String getAllQueryParameters() {
        String result = "";
        Gson gson = new Gson();

        updateAlterableDeviceSettings(deviceSettingsMap);

        // Merged into a new map so the sources stay untouched; each putAll overwrites earlier
        // keys, so for a key in several maps the user value wins here, the reverse of getValue.
        Map<String, String> settingsMap = new HashMap<String,String>();
        settingsMap.putAll(libSettingsMap);
        settingsMap.putAll(deviceSettingsMap);
        settingsMap.putAll(userSettingsMap);

        try {
            // Gson turns the map into JSON and URLEncoder escapes it for a query string, e.g.
            // {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D; the result is one name=value pair.
            result = "a2musersettings=" + URLEncoder.encode(gson.toJson(settingsMap), URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard Java charset, so this branch only satisfies the checked
            // exception; the result then stays empty.
            Log.e(LOG_TAG, "Unsupported encoding: " + URL_ENCODING, e);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String getDeviceQueryParameters() {
        String result = "";
        Gson gson = new Gson();

        updateAlterableDeviceSettings(deviceSettingsMap);

        try {
            // Same encoding and parameter name as getAllQueryParameters, but with device settings
            // only.
            result = "a2musersettings=" + URLEncoder.encode(gson.toJson(deviceSettingsMap), URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Unsupported encoding: " + URL_ENCODING, e);
        }

        return result;
    }
}
