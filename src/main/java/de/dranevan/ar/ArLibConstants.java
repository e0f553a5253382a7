package de.dranevan.ar;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;

/**
 * The Class ArLibConstants.
 */
public final class ArLibConstants {

    /**
     * The Constant LOG_TAG.
     */
    // @formatter:off
    private static final String LOG_TAG = "A2M_CONSTANTS";
    // @formatter:on

    /**
     * The Constant _instance.
     */
    private static ArLibConstants _instance = null;

    /**
     * The context.
     */
    private static Context context = null;

    static {
        // The native library must be loaded before getConstant is first called. If it cannot load,
        // the class fails to initialize, and every later use of ArLibConstants fails with it.
        System.loadLibrary("ar-lib");

        // read the native constant values
        EVVIVO_SDK_KEY = getConstant("EVVIVO_SDK_KEY");
        MC_COMMAND_GET_CATALOGS = getConstant("MC_COMMAND_GET_CATALOGS");
        MC_COMMAND_GET_CATALOG = getConstant("MC_COMMAND_GET_CATALOG");
        MC_COMMAND_GET_CONTENT_PACKAGE = getConstant("MC_COMMAND_GET_CONTENT_PACKAGE");
        MC_COMMAND_GET_CONTENT_PACKAGES = getConstant("MC_COMMAND_GET_CONTENT_PACKAGES");
    }

    /**
     * Native call to get a property value for a given property.
     *
     * @param propertyName the property name
     * @return string string
     */
    public static native String getConstant(String propertyName);

    /**
     * The a2 m_ ar_ dir.
     */
    public static final String A2M_AR_DIR = "a2m_ar_lib";
    /**
     * The Constant CONTENT_PACKAGES_DIR.
     */
    public static final String CONTENT_PACKAGES_DIR = "contentpackages";
    /**
     * The Constant CATALOGS_DIR.
     */
    public static final String CATALOGS_DIR = "catalogs";
    /**
     * The Constant CONTENT_PACKAGE_BINARY_DIR.
     */
    public static final String CONTENT_PACKAGE_BINARY_DIR = "binary";
    /**
     * The Constant CATALOG_COVER_DATA.
     */
    public static final String CATALOG_COVER_DATA = "catalog_cover.data";
    /**
     * The Constant TEMP_DIR.
     */
    public static final String TEMP_DIR = "temp";
    /**
     * The Constant MC_PREFIX.
     */
    public static final String MC_PREFIX = "mc.";
    /**
     * The properties.
     */
    public static final String PLUGIN_PROPERTIES = "A2M_AR_PROPERTIES";
    /**
     * The Constant PLUGIN_WEBAPP_PROPERTIES.
     */
    public static final String PLUGIN_WEBAPP_PROPERTIES = "A2M_PLUGIN_WEBAPP_PROPERTIES";
    /**
     * The property is first start.
     */
    public static final String PROPERTY_IS_FIRST_START = "IS_FIRST_START";
    /**
     * The property catalog list.
     */
    public static final String PROPERTY_CATALOG_LIST = "CATALOG_LIST";
    /**
     * The property content package list.
     */
    public static final String PROPERTY_CONTENT_PACKAGE_KEYS = "CONTENT_PACKAGE_KEYS";
    /**
     * The url scheme javascript2app.
     */
    public static final String URL_SCHEME_JAVASCRIPT2APP = "appear";
    /**
     * The Plugin interface object name for accessing the "long" base methods inside javascript, available in the javascript space of the
     * app as "a2mLib".
     */
    public static final String JAVASCRIPT_LIBRARY = "a2mLib";
    /**
     * The Plugin interface object name for accessing the A2M.USER_SETTINGS methods inside javascript, available in the javascript space of the
     * app as "a2mUserSettings".
     */
    public static final String JAVASCRIPT_USER_SETTINGS = "a2mUserSettings";
    /**
     * The Plugin interface object name for accessing the A2M.STORAGE methods inside javascript, available in the javascript space of the
     * app as "a2mStorage".
     */
    public static final String JAVASCRIPT_STORAGE = "a2mStorage";
    /**
     * The content package version test.
     */
    public static final String CONTENT_PACKAGE_VERSION_TEST = "TEST";
    /**
     * The The minimum free memory for using external storage
     */
    private static final long MIN_NEEDED_SPACE_FOR_STORAGE = 20 * 1024 * 1024; // 20 mb
    // @formatter:off
    /**
     * The debug mode flag.
     */
    public static final boolean debugMode = false;
    /**
     * The Constant MC_COMMAND_GET_CATALOGS.
     */
    public static final String MC_COMMAND_GET_CATALOGS;
    /**
     * The Constant MC_COMMAND_GET_CATALOG.
     */
    public static final String MC_COMMAND_GET_CATALOG;
    /**
     * The Constant MC_COMMAND_GET_CONTENT_PACKAGE.
     */
    public static final String MC_COMMAND_GET_CONTENT_PACKAGE;
    /**
     * The Constant MC_COMMAND_GET_CONTENT_PACKAGES.
     */
    public static final String MC_COMMAND_GET_CONTENT_PACKAGES;
    /**
     * The Constant EVVIVO_SDK_KEY.
     */
    public static final String EVVIVO_SDK_KEY;
    // @formatter:on

    /**
     * The lib version.
     */
    public static final String LIB_VERSION = "4.2";

    public static final int AUTO_FOCUS_DELAY = 4000;

    /**
     * 60 * 60 * 24 * 7 = 604800, which is one week when counted in seconds.
     */
    public static final long CONTENT_PACKAGE_EXPIRATION_INTERVAL = 60 * 60 * 24 * 7;


    /**
     * Gets the single instance of ArLibConstants.
     *
     * @param c the context
     * @return single instance of ArLibConstants
     */
    public static ArLibConstants instance(Context c) {
        // The context is replaced on every call, even when the instance already exists. All static
        // path helpers below read it, so they throw a NullPointerException until instance(...) has
        // been called once.
        ArLibConstants.context = c;
        if (_instance == null) {
            _instance = new ArLibConstants();
        }
        return _instance;
    }

    /**
     * Constructor.
     */
    private ArLibConstants() {
    }

    /**
     * Gets the root dir. The root dir is called a2m_ar_lib and is located in the internal data directory, or in the external files
     * directory if the internal one is not available. All the catalog data and the contentpackage data folder will be located there.
     *
     * @return the root directory File object
     */
    private static File getRootDir() {
        // getDir creates the directory when it is missing. The external fallback can itself return
        // null.
        File dir = context.getDir(A2M_AR_DIR, Context.MODE_PRIVATE);
        return (dir == null) ? getExternalFilesDir(context, A2M_AR_DIR) : dir;
    }

    /**
     * Gets a catalog local directory within the catalogs dir. The catalog directory is named by the catalog key.
     *
     * @param catalogKey the catalog key
     * @param isTemp     true if it is for temp usage
     * @return the catalog dir
     */
    public static File getCatalogDir(String catalogKey, boolean isTemp) {
        // The key goes through getChildDir first. A key that would resolve outside the catalogs
        // dir throws IllegalArgumentException before any directory is created.
        File catalogDir = getChildDir(getCatalogsDir(isTemp), catalogKey);
        if (!catalogDir.exists()) {
            catalogDir.mkdirs();
        }
        return catalogDir;
    }

    /**
     * Gets the local directory of the catalogs.
     *
     * @param isTemp true if it is for temp usage
     * @return the catalogs dir
     */
    public static File getCatalogsDir(boolean isTemp) {
        // With isTemp the path is rootDir/temp/catalogs, otherwise rootDir/catalogs. mkdirs
        // creates missing parents, and its result is not checked.
        File dir = new File(isTemp ? ArLibConstants.getTempDir() : getRootDir(), ArLibConstants.CATALOGS_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Gets content package local directory within the content package dir. The content package directory is named by the content package
     * key.
     *
     * @param contentPackageKey the content package key (name, ID)
     * @param isTemp            true if it is for temp usage
     * @return the content package dir
     */
    public static File getContentPackageDir(String contentPackageKey, boolean isTemp) {
        // Same rule as getCatalogDir: a key resolving outside the content packages dir throws
        // IllegalArgumentException.
        File contentPackageDir = getChildDir(getContentPackagesDir(isTemp), contentPackageKey);
        if (!contentPackageDir.exists()) {
            contentPackageDir.mkdirs();
        }
        return contentPackageDir;
    }

    /**
     * Gets content package local sub directory within the content package dir. The content package sub directory is named a certain
     * subdirectory.
     *
     * @param contentPackageKey the content package key (name, ID)
     * @param isTemp            true if it is for temp usage
     * @return the content package dir
     */
    public static File getContentPackageBinaryDir(String contentPackageKey, boolean isTemp) {
        // The child name is the fixed "binary", so only the key needs the path check, which
        // getContentPackageDir already does.
        File contentPackageBinDir = new File(getContentPackageDir(contentPackageKey, isTemp), ArLibConstants.CONTENT_PACKAGE_BINARY_DIR);
        if (!contentPackageBinDir.exists()) {
            contentPackageBinDir.mkdirs();
        }
        return contentPackageBinDir;
    }

    /**
     * Gets the local directory of the contentpackages.
     *
     * @param isTemp true if it is for temp usage
     * @return the directory
     */
    public static File getContentPackagesDir(boolean isTemp) {
        // With isTemp the path is rootDir/temp/contentpackages, otherwise rootDir/contentpackages.
        File dir = new File(isTemp ? ArLibConstants.getTempDir() : getRootDir(), ArLibConstants.CONTENT_PACKAGES_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Gets a directory inside the first external files directory, if the external storage is mounted and has enough usable space.
     *
     * @param context the context
     * @param type    the name of the directory
     * @return the external files dir, or null if it is not available
     */
    private static File getExternalFilesDir(Context context, String type) {
        File externalDir = null;
        // Only storage mounted read-write is considered; a read-only mount reports a different
        // state and is skipped.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Entries can be null for storage that is currently unavailable. Only the first,
            // primary entry is used, and it needs more than 20 * 1024 * 1024 = 20971520 usable
            // bytes.
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            // use the first directory if it has enough usable space
            if ((dirs != null) && (dirs.length > 0) && (dirs[0] != null) && (dirs[0].getUsableSpace() > MIN_NEEDED_SPACE_FOR_STORAGE)) {
                // create and use a directory
                File dir = new File(dirs[0], type);
                // The directory must already exist or be created here; otherwise null is returned.
                if (dir.exists() || dir.mkdirs()) {
                    externalDir = dir;
                }
            }
        }
        return externalDir;
    }

    /**
     * Gets a directory with the given name inside the given parent directory.
     *
     * @param parent the parent directory
     * @param name   the name of the directory
     * @return the directory
     * @throws IllegalArgumentException if the name does not denote a directory inside the parent directory
     */
    private static File getChildDir(File parent, String name) {
        File dir = new File(parent, name);
        try {
            // Comparing canonical paths resolves ".." and symbolic links. The appended separator
            // makes a parent "/a/catalogs" reject a sibling such as "/a/catalogs2". A name like
            // "." that resolves to the parent itself is rejected too.
            if (!dir.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("Invalid directory name: " + name);
            }
        } catch (IOException e) {
            // A failed canonicalization is reported the same way as an escaping name.
            throw new IllegalArgumentException("Invalid directory name: " + name, e);
        }
        return dir;
    }

    /**
     * Gets the temp directory.
     *
     * @return the directory
     */
    public static File getTempDir() {
        // The temp tree sits inside the root dir, so it shares the root's internal or external
        // location.
        File dir = new File(getRootDir(), ArLibConstants.TEMP_DIR);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
