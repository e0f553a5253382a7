/*
 * Contract for string settings kept in three groups, library, user and device, with lookups by
 * group or across all keys. It also builds query-parameter strings from device settings or from
 * all settings. The constants are the fixed keys for the user analytics opt-out and for device
 * properties.
 */
package de.dranevan.content;

import java.util.Map;
import java.util.Set;

public interface ISettingsManager {

    /**
     * The only user-settings key given here; the remaining constants name device properties.
     */
    public static final String USER_SETTINGS_ANALYTICS_OPTOUT = "analytics_optout";
    public static final String DEVICE_SETTINGS_APP_VERSION = "app_version";
    public static final String DEVICE_SETTINGS_DEVICE_COUNTRY_CODE = "device_country";
    public static final String DEVICE_SETTINGS_DEVICE_LOCALE = "device_locale";
    public static final String DEVICE_SETTINGS_DENSITY = "density";
    public static final String DEVICE_SETTINGS_OS_VERSION = "os_version";
    public static final String DEVICE_SETTINGS_MANUFACTURER = "manufacturer";
    public static final String DEVICE_SETTINGS_MODEL = "model";
    public static final String DEVICE_SETTINGS_SCREEN_SIZE = "screen_size";

    public Set<String> getAllLibKeys();

    public Set<String> getAllUserKeys();

    public Set<String> getAllDeviceKeys();

    public Set<String> getAllKeys();

    /**
     * Looks across all groups, while the typed getters below read a single group.
     */
    public String getValue(String key);

    /**
     * Replaces user settings from a map, whereas library values are set one key at a time.
     */
    public void setUserSettingsMap(Map<String, String> map);

    public void setLibKeyValue(String key, String value);

    public String getLibValue(String key);

    public String getUserValue(String key);

    public String getDeviceValue(String key);

    public String getDeviceQueryParameters();

    /**
     * Covers every group, while getDeviceQueryParameters covers device settings only.
     */
    public String getAllQueryParameters();

}
