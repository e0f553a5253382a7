/*
 * Holds app-wide values and shared UI resources: literal constants, strings fetched from a native
 * library at class load, and a lazily built singleton that caches the URL scheme and two
 * typefaces. instance(Context) must run before getUrlScheme, the typeface getters, setAppFont or
 * getTempDir, since they read static fields it fills. It also chooses a directory for temporary
 * files, falling back to external storage, and builds state-dependent icons for content types by
 * looking up drawable fields by name through reflection.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.jdneuhaus.airhoists.R;

import java.io.File;
import java.lang.reflect.Field;

public class AppConstants
{
    /**
     *  Loads the native library providing getConstant
     */
    static {
        // Static initializers run in text order, so the library is loaded before the fields below
        // call getConstant; without it those calls throw UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    private static final String LOG_TAG = "APP_CONSTANTS";

    /* Application constants */
    public static final String TEMP_DIR = "dranevan_temp";

    public static final String FILE_NAME_XXX = "XXX";
    public static final String FILE_NAME_TERMS_OF_USE = "termsofuse.html";
    /**
     * Built from FILE_NAME_XXX, giving "onb_XXX.html".
     */
    public static final String FILE_NAME_ONBOARDING = "onb_" + FILE_NAME_XXX +".html";

    public static final String PREF_ToS_FIRST_START = "terms_of_use_first_start";
    public static final String PREF_ONBOARDING_FIRST_START = "onboarding_first_start";
    public static final String PREF_VR_CARDBOARD_FIRST_START = "vr_cardboard_first_start";

    public static final String ROOT_NAME_ONBOARDING = "onboarding";
    public static final String ROOT_NAME_TERMS_OF_USE = "termsofuse";
    
    public static final int ONBOARDING_NUM_PAGES = 3;

    public static final int MAX_COVER_WIDTH = 200;
    public static final int MAX_COVER_HEIGHT = 250;

    /**
     * 3 * 1000 = 3000 ms, the delay A2MFlipper waits between flips.
     */
    public static final int SLIDER_FLIP_INTERVAL = 3 * 1000;

    // enables/disables "show loading cover feature"
    public static final boolean SHOW_COVER_SELECTOR = true;
    public static final boolean COVER_LOADING_USE_BLUR_EFFECT = true;

    public static final boolean SHOW_CATALOG_SELECTOR_ON_START = false;
    public static final boolean SHOW_ToS_ON_START = false;
    public static final boolean SHOW_ToS_FULLSCREEN = false;
    public static final boolean SHOW_ONBOARDING_ON_START = true;
    public static final boolean SHOW_ARCHIVES_SPLASHSCREEN = true;
    public static final boolean SHOW_BOTTOMNAVIGATION_STARTSCREEN = true;

    public static final int COVER_LOADING_DURATION_SIMULATION = 1000; // in milliseconds
    public static final int COVER_LOADING_DURATION_HIDE = 300; // in milliseconds

    public static final String URL_SCHEME_CATALOGLIST = "cataloglist"; // scheme to start catalog list without params
    public static final String URL_SCHEME_CONTENT = "content";
    public static final String URL_SCHEME_ARSCREEN = "arscreen";
    public static final String URL_SCHEME_PARAM_KEY = "key";
    public static final String URL_SCHEME_PARAM_CATALOGKEY = "catalogKey";
    /**
     * 20971520 bytes = 20 * 1024 * 1024, the usable space external storage must exceed before
     * getExternalFilesDir uses it.
     */
    private static final long MIN_NEEDED_SPACE_FOR_STORAGE = 20971520;


    /* URLs */

    public static final String URL_ABOUT_US_URL = getConstant("URL_ABOUT_US_URL");
    /**
     * These URL constants and the keys below are read once from the native getConstant during
     * class initialization, so they stay fixed for the life of the process.
     */
    public static final String URL_HOWTO = getConstant("URL_HOWTO");
    public static final String URL_IMPRESSUM = getConstant("URL_IMPRESSUM");
    public static final String URL_FEEDBACK = getConstant("URL_FEEDBACK");
    public static final String URL_VR_LANDINGPAGE = getConstant("URL_VR_LANDINGPAGE");
    public static final String URL_TERMS = getConstant("URL_TERMS");

    /** ar */
    public static final String AR_CUSTOMER_CODE = getConstant("AR_CUSTOMER_CODE");
    public static final String AR_API_KEY = getConstant("AR_API_KEY");
    public static final String AR_CATALOG_KEY = getConstant("AR_CATALOG_KEY");
    public static final String AR_ACCOUNT_KEY = getConstant("AR_ACCOUNT_KEY");

    public static final String CONTENT_CUSTOMER_CODE = getConstant("CONTENT_CUSTOMER_CODE");
    public static final String CONTENT_API_KEY = getConstant("CONTENT_API_KEY");

    private static Typeface typefaceRegular = null;
    private static Typeface typefaceBold = null;

    /**
     * Overwritten on every instance() call, even after the singleton exists, so getApplication
     * returns the context passed most recently.
     */
    private static Context application = null;
    private static AppConstants _instance = null;

    private static String urlScheme = null;
    public static final String URL_DEFAULT_VIEWER_PROFILE = null;

    public static boolean debugMode = false;

    /** Analytics **/
    public static String ANALYTICS_PIWIK_URL = "piwik_url";
    public static int ANALYTICS_PIWIK_ID = 1000;

    /**
     * Reads the static application field, so instance() has to assign it before calling this
     * constructor.
     */
    private AppConstants()
    {
        urlScheme = application.getString(R.string.app_url_scheme);
        typefaceRegular = Typeface.createFromAsset(application.getAssets(), "NotoSans-Regular.ttf");
        typefaceBold = Typeface.createFromAsset(application.getAssets(), "NotoSans-Bold.ttf");
    }

    public static AppConstants instance(Context application)
    {
        AppConstants.application = application;
        // The object is built only on the first call; later calls merely replace the stored
        // context.
        if( _instance == null)
        {
            _instance = new AppConstants();
        }
        return _instance;
    }

    public static Context getApplication()
    {
        return application;
    }
    public static String getUrlScheme()
    {
        return urlScheme;
    }
    public static Typeface getTypefaceRegular()
    {
        return typefaceRegular;
    }
    public static Typeface getTypefaceBold()
    {
        return typefaceBold;
    }

    /**
     * Walks the view tree depth first, giving every TextView, subclasses included, the regular
     * typeface. Does nothing until instance() has loaded that typeface.
     */
    public static final void setAppFont(ViewGroup v) {
        Typeface regular = typefaceRegular;
        if (v == null || regular == null) return;

        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(regular);
            } else if (child instanceof ViewGroup) {
                setAppFont((ViewGroup) child);
            }
        }
    }

    /**
     * Needs instance() to have stored a context first; with a null context the next line throws
     * NullPointerException.
     */
    public static File getTempDir() {

        // getDir creates the directory when it is missing.
        // External storage is tried only when this returns null.
        File res = AppConstants.getApplication().getDir(AppConstants.TEMP_DIR, Context.MODE_PRIVATE);
        // Falls back to external storage, which itself may return null, so callers can receive
        // null.
        if (res == null) {
            res = getExternalFilesDir(AppConstants.getApplication(), AppConstants.TEMP_DIR);
            Log.w(LOG_TAG, "Use external storage directory: " + res);
        }

        return res;
    }

    /**
     * Returns the absolute path to the directory on the external filesystem
     * Based on the method getExternalFilesDirs(). The implementation of this method takes the
     * first result from getExternalFilesDirs(). On platform versions prior to android.os.Build.VERSION_CODES.KITKAT,
     * secondary external storage (removable SD card) is not supported!
     * Returns null if no external storage is usable.
     */
    private static File getExternalFilesDir(Context context, String prefix) {
        File res = null;

        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED is accepted; a read-only mount has a different state string and
        // yields null.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File[] list = ContextCompat.getExternalFilesDirs(context, null);
            // Only the first entry is considered, and getExternalFilesDirs may put null in it when
            // that storage is unavailable.
            if (list != null && list.length > 0 && list[0] != null) {

                // store on external storage only if there are enough usable resources
                long usableSpace = list[0].getUsableSpace();
                // The test is strictly greater, so exactly 20971520 usable bytes is not enough.
                if (usableSpace > MIN_NEEDED_SPACE_FOR_STORAGE) {
                    res = new File(list[0], prefix);
                    // is directory available?
                    if (!res.exists()) {
                        boolean created = res.mkdirs();
                        // When the directory cannot be created the method returns null rather than
                        // a path that does not exist.
                        if (!created) {
                            res = null;
                        } else {
                            Log.i(LOG_TAG, "Use external storage directory: " + res);
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * StateListDrawable picks the first state set that matches, so WILD_CARD must be added last;
     * otherwise it would match every state and hide the pressed icon. Selected, pressed and
     * checked all show the pressed variant.
     */
    public static StateListDrawable getContentIconDrawable(Context context, String hostAppId) {
        Drawable icon = ContextCompat.getDrawable(context, getContentIcon(hostAppId, ""));
        Drawable iconPressed = ContextCompat.getDrawable(context, getContentIcon(hostAppId, "_pressed"));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, iconPressed);
        states.addState(new int[]{android.R.attr.state_pressed}, iconPressed);
        states.addState(new int[]{android.R.attr.state_checked}, iconPressed);
        states.addState(StateSet.WILD_CARD, icon);
        return states;
    }

    /**
     * Starts from the app's placeholder, overridden by a matching placeholder field of the
     * library's drawable class if one exists. Example with "a.b.c" and "_pressed": tries
     * card_icon_a_b_c_pressed, then card_icon_a_b_pressed, then card_icon_a_pressed, and keeps the
     * placeholder if none exists.
     */
    private static Integer getContentIcon(String card_hostAppId, String suffix) {
        Integer res = R.drawable.card_icon_placeholder;
        try {
            Field idField = de.dranevan.actionlist.R.drawable.class.getDeclaredField("card_icon_placeholder" + suffix);
            // The drawable ids are static fields, so getInt ignores its object argument.
            res = idField.getInt(de.dranevan.actionlist.R.drawable.class);
        } catch (Exception e) {
        }

        // try the most specific icon name first, then strip trailing name segments
        while (card_hostAppId != null) {
            try {
                String fieldName = card_hostAppId.replace(".","_");
                Field idField = de.dranevan.actionlist.R.drawable.class.getDeclaredField("card_icon_" + fieldName + suffix);
                res = idField.getInt(de.dranevan.actionlist.R.drawable.class);
                break;
            } catch (Exception e) {
                int i = card_hostAppId.lastIndexOf(".");
                // Dropping the last dot-separated segment makes the next pass try a shorter name;
                // once no dot remains, the null ends the loop.
                card_hostAppId = (i >= 0) ? card_hostAppId.substring(0, i) : null;
            }
        }
        return res;
    }

    /**
     * Read the native (c/c++) files and return the value for the property passed
     *
     * @param key :   String name of the property to lookup in the native files
     * @return the value of the property
     */
    public static native String getConstant(String key);
}
