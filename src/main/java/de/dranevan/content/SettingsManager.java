/*
 * Keeps three string key-value stores and offers lookups and a URL query export over them. Library
 * settings are loaded from a private SharedPreferences file at construction and written back on
 * each setLibKeyValue. Device settings are gathered once, with only the locale entries re-read
 * before each device read or export. User settings are whatever map the app hands in. getValue
 * searches the stores in turn, while the query builders merge them into one URL-encoded JSON
 * parameter.
 */
package de.dranevan.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SettingsManager implements ISettingsManager {

    // ===========================================================
    // Constants
    // ===========================================================

    // TAG
    private static final String LOG_TAG = "SETTINGS_MANAGER";

    private static final String URL_ENCODING            = "utf-8";

    /**
     * Private preferences file holding the library settings, read in restoreLibSettings and
     * written in setLibKeyValue; user settings are never written to it.
     */
    private static final String USER_SHARED_PREFS_NAME = "ContentLibUserSettings";

    // Fields
    private Context context = null;

    // library settings - can be changed via API
    private Map<String, String> libSettingsMap = null;

    // device settings - read-only, locale values refreshed on access
    private Map<String, String> deviceSettingsMap = null;

    // user settings - read-only, provided from app
    private Map<String, String> userSettingsMap = null;


    /**
     * The maps must exist before the two restores run, since those fill them in place; the user
     * map stays empty until setUserSettingsMap is called.
     */
    public SettingsManager(Context context) {

        this.context = context;

        libSettingsMap = new HashMap<String, String>();
        deviceSettingsMap = new HashMap<String, String>();
        userSettingsMap = new HashMap<String, String>();

        // Restore settings
        restoreLibSettings(libSettingsMap);
        restoreDeviceSettings(deviceSettingsMap);

    }

    @Override
    public void setUserSettingsMap(Map<String, String> userSettingsMap) {

        // Keeps the caller's map itself, not a copy, so later changes the app makes show up in
        // every lookup and export.
        this.userSettingsMap = userSettingsMap;

    }

    /* * Methods * */
    private void restoreLibSettings(Map<String, String> libSettingsMap) {

        // Retrieve the shared preferences
        SharedPreferences sharedPrefs = context.getSharedPreferences(USER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        // Read the values from shared preferences
        Map<String, ?> keys = sharedPrefs.getAll();
        // getAll returns values of any stored type, and toString turns them into text, e.g.
        // Integer 5 becomes "5" and Boolean true becomes "true"; a null value is kept as a key
        // mapped to null.
        if (keys != null)
            for (Map.Entry<String, ?> entry : keys.entrySet())
                libSettingsMap.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());

    }

    /**
     * Filled once per instance, so app version, model or screen size are read only at
     * construction.
     */
    private void restoreDeviceSettings(Map<String, String> deviceSettingsMap) {

        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Failed to find app package name.", e);
        }

        deviceSettingsMap.put("app_version",       appVersion);
        deviceSettingsMap.put("os_version",        android.os.Build.VERSION.RELEASE);
        deviceSettingsMap.put("manufacturer",      android.os.Build.MANUFACTURER);
        deviceSettingsMap.put("density",           String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        deviceSettingsMap.put("model",             android.os.Build.MODEL);
        deviceSettingsMap.put("screen_size",       getSizeName());
        // Locale.toString gives e.g. "de_DE" and getCountry "DE"; these are the two entries
        // updateAlterableDeviceSettings later overwrites.
        deviceSettingsMap.put("device_locale",     Locale.getDefault().toString());
        deviceSettingsMap.put("device_country",    Locale.getDefault().getCountry());

    }

    /**
     * The default locale can change while the app runs, so this runs before device lookups,
     * getValue and both query builders.
     */
    private void updateAlterableDeviceSettings(Map<String, String> deviceSettingsMap) {

        deviceSettingsMap.put("device_locale",     Locale.getDefault().toString());
        deviceSettingsMap.put("device_country",    Locale.getDefault().getCountry());

    }

    private String getSizeName() {

        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits of screenLayout, dropping flags such as long or layout
        // direction, so the switch can compare against plain size constants.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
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

    @Override
    public Set<String> getAllKeys() {

        Set<String> keySet = new HashSet<String>(libSettingsMap.keySet());
        keySet.addAll(deviceSettingsMap.keySet());
        keySet.addAll(userSettingsMap.keySet());

        return keySet;

    }

    @Override
    public Set<String> getAllLibKeys() {

        // Returns the map's live key view, not a copy, as do the device and user variants below.
        return libSettingsMap.keySet();

    }

    @Override
    public Set<String> getAllDeviceKeys() {

        return deviceSettingsMap.keySet();

    }

    @Override
    public Set<String> getAllUserKeys() {

        return userSettingsMap.keySet();

    }

    @Override
    public String getValue(String key) {

        updateAlterableDeviceSettings(deviceSettingsMap);

        // Order is library, then device, then user, so a library key hides a device or user key of
        // the same name. containsKey is used, so a library key mapped to null returns null instead
        // of falling through.
        if (libSettingsMap.containsKey(key))
            return libSettingsMap.get(key);
        else if (deviceSettingsMap.containsKey(key))
            return deviceSettingsMap.get(key);
        else
            return userSettingsMap.get(key);

    }

    @Override
    public void setLibKeyValue(String key, String value) {

        libSettingsMap.put(key, value);

        SharedPreferences prefs = context.getSharedPreferences(USER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning. With a null value putString removes the
        // key from the file, so the next restore no longer has it, while this session's map still
        // holds it with null.
        editor.commit();

    }

    @Override
    public String getLibValue(String key) {

        return libSettingsMap.get(key);

    }

    @Override
    public String getDeviceValue(String key) {

        updateAlterableDeviceSettings(deviceSettingsMap);

        return deviceSettingsMap.get(key);

    }

    @Override
    public String getUserValue(String key) {

        return userSettingsMap.get(key);

    }

    @Override
    public String getAllQueryParameters() {

        String queryParameter = "";
        Gson gson = new Gson();

        updateAlterableDeviceSettings(deviceSettingsMap);

        // On equal keys the later putAll wins, so in the export user values replace device values,
        // which replace library values, the reverse of getValue's order.
        Map<String, String> allSettings = new HashMap<String, String>();
        allSettings.putAll(libSettingsMap);
        allSettings.putAll(deviceSettingsMap);
        allSettings.putAll(userSettingsMap);

        String jsonString = gson.toJson(allSettings);

        try {
            jsonString = URLEncoder.encode(jsonString, URL_ENCODING);
            // Example: a merged map {"model":"X"} becomes
            // a2musersettings=%7B%22model%22%3A%22X%22%7D.
            queryParameter = "a2musersettings"+"="+jsonString;
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Unsupported encoding: "+URL_ENCODING, e);
        }

        return queryParameter;

    }

    @Override
    public String getDeviceQueryParameters() {

        String queryParameter = "";
        Gson gson = new Gson();

        updateAlterableDeviceSettings(deviceSettingsMap);

        // Same parameter name as getAllQueryParameters, but the JSON holds only the device
        // entries.
        String jsonString = gson.toJson(deviceSettingsMap);

        try {
            jsonString = URLEncoder.encode(jsonString, URL_ENCODING);
            queryParameter = "a2musersettings"+"="+jsonString;
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Unsupported encoding: "+URL_ENCODING, e);
        }

        return queryParameter;

    }
}
