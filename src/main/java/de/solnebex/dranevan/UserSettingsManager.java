/*
 * Keeps user settings as strings in an in-memory map mirrored to a private shared-preferences file
 * named "ExtendedUserSettings". The single instance loads every stored entry into the map when
 * first built. Reads are served from the map only, and each write updates the map and then commits
 * the value to the file. The typed accessors wrap this store: booleans are saved as "true" or
 * "false" and parsed back, so a missing key reads as false.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class UserSettingsManager {

    // region :: constants

    public static final String USER_SETTINGS_TUTORIAL_SPLASHSCREEN = "prefstutsplash";
    public static final String USER_SETTINGS_TUTORIAL_ARSCREEN = "prefstutar";
    public static final String USER_SETTINGS_TUTORIAL_ARCHIVESCREEN = "prefstutarchive";

    private static final String USER_SHARED_PREFS_NAME = "ExtendedUserSettings";

    // endregion

    // region :: fields

    private static UserSettingsManager userSettingsManagerSingleton = null;

    /**
     * Only the context from the first getInstance call is held, and it serves every later
     * preferences access.
     */
    private Context context = null;

    // endregion

    // region :: properties

    public Map<String,String> getUserSettingsMap() {
        // Returns the live map rather than a copy, so changes made through it alter what getValue
        // returns but are never written to the file.
        return userSettingsMap;
    }

    private Map<String,String> userSettingsMap = null;

    // endregion

    // region :: constructor

    private UserSettingsManager(Context context) {

        this.context = context;

        userSettingsMap = new HashMap<>();
        restoreSettings(userSettingsMap);

    }

    // endregion

    // region :: singleton

    public static UserSettingsManager getInstance(Context context) {

        // Once created, the same instance is returned whatever context a later call passes.
        if (userSettingsManagerSingleton == null) {
            userSettingsManagerSingleton = new UserSettingsManager(context);
        }

        return userSettingsManagerSingleton;

    }

    // endregion

    // region :: methods

    private void restoreSettings(Map<String,String> userSettingsMap) {

        SharedPreferences prefs = context.getSharedPreferences(USER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        Map<String,?> map = prefs.getAll();

        if (map!=null) {

            for (Map.Entry<String,?> e : map.entrySet()) {

                // Every stored type is turned into its string form, so a boolean true written
                // under this file name reads back as "true" and an int 5 as "5". Null values stay
                // null.
                userSettingsMap.put(e.getKey(), e.getValue()==null?null:e.getValue().toString());

            }

        }

    }

    public void setKeyValue(String key, String value) {

        // cache
        userSettingsMap.put(key,value);

        SharedPreferences prefs = context.getSharedPreferences(USER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is on disk when
        // setKeyValue returns.
        editor.commit();

    }

    public String getValue(String key) {

        return userSettingsMap.get(key);

    }

    public Boolean getTutorialSplashscreenDone() {
        // Boolean.parseBoolean gives true only for "true" in any letter case and false for null,
        // so an unset key reads as false.
        return Boolean.parseBoolean(getValue(USER_SETTINGS_TUTORIAL_SPLASHSCREEN));
    }

    public void setTutorialSplashscreenDone(Boolean tutorialDone) {
        setKeyValue(USER_SETTINGS_TUTORIAL_SPLASHSCREEN,tutorialDone.toString());
    }

    public Boolean getTutorialArscreenDone() {
        return Boolean.parseBoolean(getValue(USER_SETTINGS_TUTORIAL_ARSCREEN));
    }

    public void setTutorialArscreenDone(Boolean tutorialDone) {
        setKeyValue(USER_SETTINGS_TUTORIAL_ARSCREEN,tutorialDone.toString());
    }

    public Boolean getTutorialArchivescreenDone() {
        return Boolean.parseBoolean(getValue(USER_SETTINGS_TUTORIAL_ARCHIVESCREEN));
    }

    public void setTutorialArchivescreenDone(Boolean tutorialDone) {
        setKeyValue(USER_SETTINGS_TUTORIAL_ARCHIVESCREEN,tutorialDone.toString());
    }

    public String getCatalogKey() {
        // Catalog and content package keys are plain strings and come back null when never set.
        return getValue("catalog_key");
    }

    public void setCatalogKey(String catalogKey) {
        setKeyValue("catalog_key",catalogKey);
    }

    public String getContentPackageKey() {
        return getValue("content_package_key");
    }

    public void setContentPackageKey(String currentContentPackageKey) {
        setKeyValue("content_package_key",currentContentPackageKey);
    }

    public void setVibrations(Boolean vibration) {
        setKeyValue("vibration",vibration.toString());
    }

    public Boolean getVibrations() {
        return Boolean.parseBoolean(getValue("vibration"));
    }

    public Boolean getAnalyticsOptOut() {
        return Boolean.parseBoolean(getValue("analytics_optout"));
    }

    public void setAnalyticsOptOut(Boolean analyticsOptOut) {
        setKeyValue("analytics_optout",analyticsOptOut.toString());
    }

    // endregion

}
