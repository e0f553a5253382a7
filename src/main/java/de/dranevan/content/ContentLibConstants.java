package de.dranevan.content;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * The constants below come from a native library, so they are not readable in Java source.
 */
public final class ContentLibConstants {

	private static final String LOG_TAG = "A2M_CONTENT_CONSTANTS";

	/*
	 * our external and native values (used JNI)
	 * --------------------------------------------------------------------------------
	 */

	public static final String CR_COMMAND_GET_CONTENTS;
	public static final String CR_COMMAND_GET_CONTENT;
	public static final String ANALYTICS_A2M_LOG_URL;

	static {

		// load the native library which holds the constants below

		System.loadLibrary("content-lib");

		// Loaded once, when the class is first used. If the library cannot be loaded, that use and
		// every later one fail with an error.
		CR_COMMAND_GET_CONTENTS = getConstant("CR_COMMAND_GET_CONTENTS");
		CR_COMMAND_GET_CONTENT = getConstant("CR_COMMAND_GET_CONTENT");
		// Used as a MessageFormat pattern: {0} account id, {1} random number, {2} encoded path.
		ANALYTICS_A2M_LOG_URL = getConstant("ANALYTICS_A2M_LOG_URL");
	}

	public native static String getConstant(String constName);

	/*
	 * Change this flag to open to the debug mode
	 */
	public static final boolean debugMode = false;

	/*
	 * additional stuff (singleton, context delegation and app specific keys)
	 * --------------------------------------------------------------------------------
	 * here we implement the standard singleton pattern and context delegate
	 */

	private static ContentLibConstants _instance = null;

	/**
	 * Static and replaced on every instance(...) call. The directory helpers need a call to
	 * instance(...) first, or they fail on a null context.
	 */
	private static Context context = null;

	private ContentLibConstants() {

	}

	public static ContentLibConstants instance(Context _context) {

		ContentLibConstants.context = _context;

		if (_instance == null) {

			_instance = new ContentLibConstants();
		}

		return _instance;
	}

	/*
	 * plugin and directory constants
	 * --------------------------------------------------------------------------------
	 */

	public static final String PLUGIN_PROPERTIES = "A2M_CONTENT_PROPERTIES";

	public static final String A2M_CONTENT_DIR = "a2m_content_lib";
	public static final String CONTENTS_DIR = "contents";
	public static final String TEMP_DIR = "temp";
	public static final String CONTENT_STORABLES_DIR = "storables";
	public static final String CONTENT_ICONS_DIR = "icons";
	public static final String PROPERTY_CONTENT_LIST = "CONTENT_LIST";
	/**
	 * 1024 * 1024 * 20 = 20,971,520 bytes.
	 */
	private static final long MIN_NEEDED_SPACE_FOR_STORAGE = 1024 * 1024 * 20; // 20 MB

	public static final String PROPERTY_IS_FIRST_START = "IS_FIRST_START";

	/*
	 * Methods to get the current directories with path, constructing them is handled here
	 * --------------------------------------------------------------------------------
	 */

	/**
	 * returns the root directory for the content lib
	 * this checks the app first, if not possible checks sd card
	 *
	 * @return File
	 */
	public static File getRootDir() {

		// getDir creates the directory if needed; external storage is used only when it returns
		// null.
		File rootDir = context.getDir(A2M_CONTENT_DIR, Context.MODE_PRIVATE);

		if (rootDir == null) {

			rootDir = getExternalFilesDir(context, A2M_CONTENT_DIR);
		}

		return rootDir;
	}

	/**
	 * returns the user content directory path
	 *
	 * @param _onlyAtTempPath if true returns the temp path
	 * @return File
	 */
	public static File getContentsDir(boolean _onlyAtTempPath) {

		// Layout example: <root>/contents/<key>/storables, or <root>/temp/contents/<key> for the
		// temp path. Each getter creates its directory on demand.
		File contentsDir = new File(
				(_onlyAtTempPath) ? getTempDir() : getRootDir(),
				CONTENTS_DIR
		);

		if (!contentsDir.exists()) {

			contentsDir.mkdirs();
		}

		return contentsDir;
	}

	/***
	 * returns user content dir path
	 * (under the hood it calls <code>getContentsDir</code> method)
	 *
	 * @param _contentKey       specifies user content key
	 * @param _onlyAtTempContentPath if true returns temp path
	 * @return File
	 */
	public static File getContentDir(String _contentKey, boolean _onlyAtTempContentPath) {

		File contentDir = new File(
				getContentsDir(_onlyAtTempContentPath),
				_contentKey
		);

		if (!contentDir.exists()) {

			contentDir.mkdirs();
		}

		return contentDir;
	}

	/***
	 * returns content storables directory file object
	 *
	 * @param _contentKey              specifies content key
	 * @param _onlyAtTempContentPath if true returns temp path
	 * @return File
	 */
	public static File getContentStorablesDir(String _contentKey, boolean _onlyAtTempContentPath) {

		File storablesDir = new File(
				getContentDir(_contentKey, _onlyAtTempContentPath),
				CONTENT_STORABLES_DIR
		);

		if (!storablesDir.exists()) {

			storablesDir.mkdirs();
		}

		return storablesDir;
	}

	/***
	 * returns content icons directory file object
	 *
	 * @param _contentKey			   specifies content key to be returned directory
	 * @param _onlyAtTempContentPath if true returns temp path
	 * @return File
	 */
	public static File getContentIconsDir(String _contentKey, boolean _onlyAtTempContentPath) {

		File iconsDir = new File(
				getContentDir(_contentKey, _onlyAtTempContentPath),
				CONTENT_ICONS_DIR
		);

		if (!iconsDir.exists()) {

			iconsDir.mkdirs();
		}

		return iconsDir;
	}

	/**
	 * returns the temp directory file object
	 *
	 * @return File
	 */
	public static File getTempDir() {

		File tempDir = new File(getRootDir(), TEMP_DIR);

		if (!tempDir.exists()) {

			tempDir.mkdirs();
		}

		return tempDir;
	}

	/*
	 * tiny helper methods
	 * --------------------------------------------------------------------------------
	 */

	private static File getExternalFilesDir(Context _context, String _dirName) {

		File result = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// Only the first entry, the primary external storage, is considered.
			File[] appSubDirs = ContextCompat.getExternalFilesDirs(_context, null);

			if (appSubDirs != null && appSubDirs.length > 0 && appSubDirs[0] != null) {

				// Needs strictly more than 20 MB usable space, otherwise no directory is returned.
				if (appSubDirs[0].getUsableSpace() > MIN_NEEDED_SPACE_FOR_STORAGE) {
					File targetDir = new File(appSubDirs[0], _dirName);

					if (targetDir.exists() || targetDir.mkdirs()) {

						result = targetDir;
					}
				}
			}
		}

		// Null when storage is not mounted, too small, or the directory cannot be created.
		return result;
	}



}
