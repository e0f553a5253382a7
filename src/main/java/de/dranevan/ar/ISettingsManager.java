package de.dranevan.ar;

import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Interface for app settings with several settings to provide general app information like device language and internal settings that store user / lib relevant data like content package key
 * Can be used to add, delete and update values.
 * </p>
 */
public interface ISettingsManager {
    /**
     * The values are the key strings used for lookup. Renaming one breaks lookups under the old
     * name.
     */
    public static final String DEVICE_SETTINGS_DEVICE_COUNTRY_CODE = "device_country";
    public static final String DEVICE_SETTINGS_DEVICE_LOCALE = "device_locale";
    public static final String DEVICE_SETTINGS_MANUFACTURER = "manufacturer";
    public static final String DEVICE_SETTINGS_MODEL = "model";
    public static final String DEVICE_SETTINGS_OS_VERSION = "os_version";
    public static final String DEVICE_SETTINGS_APP_VERSION = "app_version";
    /**
     * The USER_SETTINGS keys hold user values, and the DEVICE_SETTINGS keys hold device
     * information.
     */
    public static final String USER_SETTINGS_CONTENTPACKAGEKEY = "content_package_key";
    public static final String USER_SETTINGS_CATALOGKEY = "catalog_key";
    public static final String USER_SETTINGS_VIBRATION = "vibration";
    /**
     * Declared after the user keys, but these are device keys by their prefix.
     */
    public static final String DEVICE_SETTINGS_SCREEN_SIZE = "screen_size";
    public static final String DEVICE_SETTINGS_DENSITY = "density";



    /** @return List of all keys (User device and lib keys)*/
    public Set<String> getAllKeys();


    /** @return List of user keys*/
    public Set<String> getAllUserKeys();


    /** @return List of device keys*/
    public Set<String> getAllDeviceKeys();


    /** @return List of lib keys*/

    public Set<String> getAllLibKeys();



    /** @return Encoded String of all Values*/
    public String getAllQueryParameters();


    /** @return Encoded String of all Device Values*/
    public String getDeviceQueryParameters();



    /**
     * Takes any key. The other getters are scoped to one group of keys.
     */
    public String getValue(String key);

    public String getLibValue(String key);

    public String getUserValue(String key);

    public String getDeviceValue(String key);

    /**
     * Takes several user values at once as a map.
     */
    public void setUserSettingsMap(Map<String, String> newValues);

    public void setLibKeyValue(String key, String value);

}
