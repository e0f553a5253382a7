/*
 * Hosts an augmented-reality world inside an ArchitectView and connects it both to the host app
 * and to the world's own web page. At creation, the subclass's IArListener receives an ArCallback,
 * through which it can read the shared state, pause or resume the view, switch the torch and load
 * packages. URLs invoked by the page are decoded and routed to CommandHandler when they start with
 * "appear", and otherwise to the listener. Results, pauses, sensor events and GPS events go back
 * to the page as calls to its handleSdkCallbacks function. Loading a package is a two-step
 * hand-off: loadContentPackage records the pending package and starts the load, and the
 * world-loaded listener then promotes it to current.
 */
package de.dranevan.ar.evvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.WebView;

import com.evvivo.architect.ArchitectView;
import com.evvivo.samples.A2MAbstractArchitectCamFragment;
import com.evvivo.samples.ArchitectViewHolderInterface;
import com.evvivo.samples.LocationProvider;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArLibConstants;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.AudioPlayerManager;
import de.dranevan.ar.ContentPackage;
import de.dranevan.ar.IArCallback;
import de.dranevan.ar.IArCallback.State;
import de.dranevan.ar.IArListener;
import de.dranevan.ar.IUpdateListener;
import de.dranevan.ar.WebAppLibraryInterface;
import de.dranevan.ar.WebAppStorageInterface;
import de.dranevan.ar.WebAppUserSettingsInterface;
import de.dranevan.ar.handler.BaseHandler;
import de.dranevan.ar.handler.Command;
import de.dranevan.ar.utils.ScreenshotUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class EvvivoARFragment extends A2MAbstractArchitectCamFragment {

	/**
	 * A loadContentPackage command whose key equals this value reloads the fragment's own package
	 * (getContentPackageKey) from disk instead of updating and downloading a package.
	 */
	public static final String INITIAL_CONTENTPACKAGE = "INITIAL";

	private static final String LOG_TAG = "A2M_ARSCREEN_EVVIVO";

	/**
	 * Every notification to the page is a loadUrl of a javascript: URL that calls this function
	 * with one of the string constants below. The typeof guard makes a page without the function
	 * ignore the call.
	 */
	private static final String JS_CALLBACK_FUNCTION = "handleSdkCallbacks";
	private static final String JS_CALLBACK_COMPASS_ACCURACY_LOW = "COMPASS_ACCURACY_LOW";
	private static final String JS_CALLBACK_GPS_DISABLED = "GPS_DISABLED";
	private static final String JS_CALLBACK_ON_URL_CONSUMED = "ON_URL_CONSUMED";
	private static final String JS_CALLBACK_ON_URL_NOT_CONSUMED = "ON_URL_NOT_CONSUMED";
	private static final String JS_CALLBACK_ON_FINISH_LOAD_CONTENTPACKAGE = "ON_FINISH_LOAD_CONTENTPACKAGE";
	private static final String JS_CALLBACK_ON_PAUSE = "ON_PAUSE";
	private static final String JS_CALLBACK_ON_RESUME = "ON_RESUME";

	// low compass accuracy is reported at the earliest 5 seconds after this time
	private long lastCompassAccuracyLowReportTimeMillis = System.currentTimeMillis();

	/**
	 * Package whose world load has been started but not yet confirmed. It is set by
	 * loadContentPackage and moved into currentContentPackage by worldWasLoaded. It stays set when
	 * the load fails or is ignored during a pause, and onResume then loads it again.
	 */
	private ContentPackage contentPackageToReload = null;

	/**
	 * Package whose world last finished loading. A world that loads with no pending package, such
	 * as the one from getARchitectWorldPath, sets this back to null.
	 */
	private ContentPackage currentContentPackage = null;

	protected ContentPackage getCurrentContentPackage() {
		return currentContentPackage;
	}

	private IArListener arListener = null;

	private IArCallback arCallback = null;

	/**
	 * Shared by ArCallback.getArState and the load command, which acts only in READY. It is
	 * NOT_STARTED during onCreate, UPDATING after onArStarting and while a package updates, READY
	 * once loadContentPackage finishes, and ERROR after a failed world load.
	 */
	private State state = State.NOT_STARTED;

	private WebView mWebView = null;

	/**
	 * Called once in onCreate; the result is then used without null checks, so it must not be
	 * null.
	 */
	protected abstract IArListener getArListener();

	/**
	 * Key of the package whose world is shown first. It may be null, in which case
	 * getARchitectWorldPath returns null and the INITIAL command loads nothing.
	 */
	protected abstract String getContentPackageKey();

	@Override
	public String getEvvivoSDKLicenseKey() {
		return ArLibConstants.EVVIVO_SDK_KEY;
	}

	@Override
	public String getARchitectWorldPath() {
		// Returns null when there is no key, no package for it, or a tech type other than
		// "evvivo". Otherwise it returns a file URL to desc_file inside the package's binary
		// directory, with html/index.html as the default.
		String contentPackageKey = getContentPackageKey();
		if (contentPackageKey == null) {
			return null;
		}

		String arWorldURL = null;

		ContentPackage contentPackage = A2MArLib.instance().getContentPackageManager().getContentPackage(contentPackageKey);
		if (contentPackage == null) {
			return null;
		}

		if ("evvivo".equals(contentPackage.getTechType())) {
			String descFile = contentPackage.getTechTypeParam().get("desc_file");

			if (descFile == null) {
				descFile = "html/index.html";
			}

			File contentPackageDir = ArLibConstants.getContentPackageBinaryDir(contentPackageKey, false);
			arWorldURL = "file://" + new File(contentPackageDir, descFile).getAbsolutePath();
		}

		return arWorldURL;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		state = State.NOT_STARTED;
		super.onCreate(savedInstanceState);

		this.arListener = getArListener();
		this.arCallback = new ArCallback();
		// The listener gets the callback while the state is still NOT_STARTED, so getArState
		// called inside onArStarting reports that value.
		this.arListener.onArStarting(arCallback);

		// The state stays UPDATING until loadContentPackage sets READY. Showing the initial world
		// from getARchitectWorldPath does not change it, so load commands from the page are
		// ignored until then.
		state = State.UPDATING;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The web view is taken only from onStart on. Before that, mWebView is null and every page
		// notification is skipped. The three objects become visible to page JavaScript as a2mLib,
		// a2mStorage and a2mUserSettings.
		this.mWebView = getArchitectWebView();
		if (this.mWebView != null) {
			this.mWebView.addJavascriptInterface(new WebAppLibraryInterface(getActivity()), "a2mLib");
			this.mWebView.addJavascriptInterface(new WebAppStorageInterface(getActivity()), "a2mStorage");
			this.mWebView.addJavascriptInterface(new WebAppUserSettingsInterface(getActivity()), "a2mUserSettings");
		}
	}

	/**
	 * The flag starts as true, so a world that finishes loading before the first onResume is
	 * ignored by worldWasLoaded. The lock serializes only ArCallback's pauseAr and resumeAr;
	 * onPause and onResume set the flag directly.
	 */
	private boolean isArPaused = true;
	private final Object pauseArLock = new Object();

	@Override
	public void onPause() {
		super.onPause();

		isArPaused = true;

		if (mWebView != null) {
			mWebView.loadUrl("javascript:if(typeof " + JS_CALLBACK_FUNCTION + " == 'function') " + JS_CALLBACK_FUNCTION + "('" + JS_CALLBACK_ON_PAUSE + "')");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		isArPaused = false;

		if (mWebView != null) {
			mWebView.loadUrl("javascript:if(typeof " + JS_CALLBACK_FUNCTION + " == 'function') " + JS_CALLBACK_FUNCTION + "('" + JS_CALLBACK_ON_RESUME + "')");
		}

		// A load that was started before a pause had its worldWasLoaded ignored, or it failed. The
		// still-pending package is therefore loaded again here.
		if (contentPackageToReload != null) {
			loadContentPackage(contentPackageToReload.getContentPackageKey());
		}
	}

	@Override
	public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
		return new ArchitectView.SensorAccuracyChangeListener() {
			@Override
			public void onCompassAccuracyChanged(int accuracy) {
				/* UNRELIABLE = 0, LOW = 1, MEDIUM = 2, HIGH = 3 */
				if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM && getActivity() != null && !getActivity().isFinishing() && System.currentTimeMillis() - lastCompassAccuracyLowReportTimeMillis > 5000) {
					// A report needs accuracy below MEDIUM, a live activity and more than 5000 ms
					// since the last report. The timestamp starts at construction and moves only
					// when a report is sent. Example: with the last report at 0 s, low readings at
					// 3 s are dropped, a reading at 6 s is reported, and the next possible report
					// comes after 11 s.
					lastCompassAccuracyLowReportTimeMillis = System.currentTimeMillis();
					if (mWebView != null) {
						mWebView.loadUrl("javascript:if(typeof " + JS_CALLBACK_FUNCTION + " == 'function') " + JS_CALLBACK_FUNCTION + "('" + JS_CALLBACK_COMPASS_ACCURACY_LOW + "')");
					}
				}
			}
		};
	}

	@Override
	public ArchitectView.ArchitectUrlListener getUrlListener() {
		return new ArchitectView.ArchitectUrlListener() {
			@Override
			public boolean urlWasInvoked(String url) {
				try {
					if (url.startsWith("architectsdk://")) {
						url = url.substring("architectsdk://".length());
					}

					// decoding url, as it may contain escape characters like %3D (=)
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}

				// The returned flag tells ArchitectView whether the URL was consumed.
				return handleUrl(url);
			}
		};
	}

	/**
	 * handles an URL triggered from the web app
	 *
	 * @param url
	 * @return true if the url was handled, otherwise false;
	 */
	private boolean handleUrl(String url) {
		boolean urlConsumed = false;

		// For "appear" URLs, the host becomes the command name and each query key becomes a
		// parameter. With a repeated key, getQueryParameter yields only its first value. A new
		// CommandHandler is built for each URL.
		if (url.startsWith("appear")) {
			Uri uri = Uri.parse(url);

			Command command = new Command();
			command.setCommand(uri.getHost());
			for (String key : uri.getQueryParameterNames()) {
				String value = uri.getQueryParameter(key);
				command.getParameters().put(key, value);
			}
			CommandHandler handler = new CommandHandler(getActivity(), mWebView);
			urlConsumed = handler.handleCommand(command, false);
		}

		// pass the url to the parent fragment to call the listener
		if (!urlConsumed) {
			// The listener gets the URL when no command claimed it. That covers non-"appear" URLs,
			// unknown command names, and loadContentPackage without a key.
			urlConsumed = this.arListener.onUrlTriggered(url);
		}

		if (mWebView != null) {
			// The page is told the outcome for every URL, whichever path decided it.
			mWebView.loadUrl("javascript:if(typeof " + JS_CALLBACK_FUNCTION + " == 'function') " + JS_CALLBACK_FUNCTION + "('" + (urlConsumed ? JS_CALLBACK_ON_URL_CONSUMED : JS_CALLBACK_ON_URL_NOT_CONSUMED) + "')");
		}

		return urlConsumed;
	}

	@Override
	public ArchitectView.ArchitectWorldLoadedListener getWorldLoadedListener() {
		return new ArchitectView.ArchitectWorldLoadedListener() {
			@Override
			public void worldWasLoaded(String url) {
				// ignore, when the AR component has already been paused (might happen if the load was triggered a view seconds before back was pressed)
				if (isArPaused) {
					return;
				}

				// The pending package becomes current and is cleared, so a later onResume does not
				// reload it.
				currentContentPackage = contentPackageToReload;
				contentPackageToReload = null;

				arListener.onFinishLoadContentPackage(new ArResponse(ArResponse.Code.OK, null));

				if (mWebView != null) {
					mWebView.loadUrl("javascript:if(typeof " + JS_CALLBACK_FUNCTION + " == 'function') " + JS_CALLBACK_FUNCTION + "('" + JS_CALLBACK_ON_FINISH_LOAD_CONTENTPACKAGE + "')");
				}
			}

			@Override
			public void worldLoadFailed(int errorCode, String description, String failingUrl) {
				String errorMessage = "Failed to load ArchitectWorld (" + errorCode + "): " + description + ", URL: " + failingUrl;
				// contentPackageToReload is left set here, so the next onResume tries that load
				// again.
				state = State.ERROR;
				arListener.onFinishLoadContentPackage(new ArResponse(ArResponse.Code.ERROR_CONNECTION, errorMessage));
			}
		};
	}

	@Override
	public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(final LocationListener locationListener) {
		// Adds a page notification when GPS is disabled; everything else comes from
		// LocationProvider.
		return new LocationProvider(getActivity(), locationListener) {
			@Override
			public void gpsDisabled() {
				if (mWebView != null) {
					mWebView.loadUrl("javascript:if(typeof " + JS_CALLBACK_FUNCTION + " == 'function') " + JS_CALLBACK_FUNCTION + "('" + JS_CALLBACK_GPS_DISABLED + "')");
				}
			}
		};
	}

	/**
	 * Given to the listener in onCreate. It lets the host app drive the fragment from outside the
	 * web page.
	 */
	private class ArCallback implements IArCallback {

		@Override
		public State getArState() {
			return state;
		}

		@Override
		public void pauseAr() {
			// The unlocked check makes a repeated pause a no-op. Because onPause also sets the
			// flag, pauseAr does nothing after the fragment itself has paused.
			if (isArPaused) {
				return;
			}

			synchronized (pauseArLock) {
				isArPaused = true;
				if (getArchitectView() != null) {
					getArchitectView().onPause();
				}
			}
		}

		@Override
		public void resumeAr() {
			// Mirrors pauseAr: if the view is already marked running, this returns at once;
			// otherwise the flag is cleared and the view is resumed under the same lock.
			if (!isArPaused) {
				return;
			}

			synchronized (pauseArLock) {
				isArPaused = false;
				if (getArchitectView() != null) {
					getArchitectView().onResume();
				}
			}
		}

		@Override
		public void loadContentPackage(String key) {
			EvvivoARFragment.this.loadContentPackage(key);
		}

		@Override
		public void startTorch() {
			// The torch is switched only when the device declares a camera flash; otherwise the
			// call silently does nothing. getActivity() must not be null here.
			PackageManager pkgManager = getActivity().getPackageManager();
			if (pkgManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				if (getArchitectView() != null) {
					getArchitectView().setFlashEnabled(true);
				}
			}
		}

		@Override
		public void stopTorch() {
			PackageManager pkgManager = getActivity().getPackageManager();
			if (pkgManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				if (getArchitectView() != null) {
					getArchitectView().setFlashEnabled(false);
				}
			}
		}
	}

	/**
	 * Executes one command from the page. handleCommand returns false only for an unknown name or
	 * a load command without a key. Every other handler returns true even when its work fails, so
	 * failures never fall through to the listener.
	 */
	private class CommandHandler extends BaseHandler {

		public static final String COMMAND_CONTENTPACKAGE_LOAD = "loadContentPackage";
		public static final String COMMAND_CONTENTPACKAGE_LOAD_PARAM_KEY = "key";

		public static final String COMMAND_IMAGE_SAVE = "saveImage";
		public static final String COMMAND_IMAGE_SHARE = "shareImage";
		public static final String COMMAND_IMAGE_PARAM_TITLE = "a2mtitle";
		public static final String COMMAND_IMAGE_PARAM_MESSAGE = "a2mmessage";
		public static final String COMMAND_IMAGE_PARAM_IMAGE = "image";

		public static final String COMMAND_SCREENSHOT_SAVE = "saveScreenshot";
		public static final String COMMAND_SCREENSHOT_SHARE = "shareScreenshot";
		public static final String COMMAND_SCREENSHOT_PARAM_TITLE = "a2mtitle";
		public static final String COMMAND_SCREENSHOT_PARAM_MESSAGE = "a2mmessage";
		public static final String COMMAND_SCREENSHOT_PARAM_DIALOG_TITLE = "a2mdialog";
		public static final String COMMAND_SCREENSHOT_PARAM_MODE = "mode";
		public static final String COMMAND_SCREENSHOT_PARAM_MODE_CAM = "cam";
		public static final String COMMAND_SCREENSHOT_PARAM_MODE_CAMANDWEBVIEW = "camandwebview";

		public static final String COMMAND_VIBRATE = "vibrate";
		public static final String COMMAND_VIBRATE_PARAM_PATTERN = "pattern";

		public static final String COMMAND_SOUND_START = "startSound";
		public static final String COMMAND_SOUND_STOP = "stopSound";
		public static final String COMMAND_SOUND_PAUSE = "pauseSound";
		public static final String COMMAND_SOUND_RESUME = "resumeSound";
		public static final String COMMAND_SOUND_PARAM_PATH = "path";

		/**
		 * Handler key passed to BaseHandler.
		 */
		protected static final String KEY = "CONTENT_HANDLER_COMMAND_LOAD_CONTENT";

		/**
		 * @param activity
		 * @param webView
		 */
		public CommandHandler(Activity activity, WebView webView) {
			super(KEY, activity, webView);
		}

		@Override
		public boolean handleCommand(Command command, boolean isKeyPresent) {
			boolean handled = false;

			if (COMMAND_CONTENTPACKAGE_LOAD.equals(command.getCommand())) {
				handled = handleContentPackageLoadCommand(command);
			} else if (COMMAND_SCREENSHOT_SAVE.equals(command.getCommand())) {
				handled = handleSaveScreenshotCommand(command);
			} else if (COMMAND_SCREENSHOT_SHARE.equals(command.getCommand())) {
				handled = handleShareScreenshotCommand(command);
			} else if (COMMAND_IMAGE_SAVE.equals(command.getCommand())) {
				handled = handleSaveImageCommand(command);
			} else if (COMMAND_IMAGE_SHARE.equals(command.getCommand())) {
				handled = handleShareImageCommand(command);
			} else if (COMMAND_VIBRATE.equals(command.getCommand())) {
				handled = handleVibrationCommand(command);
			} else if (COMMAND_SOUND_START.equals(command.getCommand())) {
				handled = handleSoundStartCommand(command);
			} else if (COMMAND_SOUND_PAUSE.equals(command.getCommand())) {
				handled = handleSoundPauseCommand(command);
			} else if (COMMAND_SOUND_RESUME.equals(command.getCommand())) {
				handled = handleSoundResumeCommand(command);
			} else if (COMMAND_SOUND_STOP.equals(command.getCommand())) {
				handled = handleSoundStopCommand(command);
			}

			return handled;
		}

		/**
		 * content handler method which loads a new content package into the web view
		 *
		 * @param command
		 * @return
		 */
		public boolean handleContentPackageLoadCommand(Command command) {
			boolean handled = false;

			// A present key marks the command handled even when the state is not READY and nothing
			// is loaded. The listener's onRequestLoadContentPackage runs before any load starts.
			if (command.getParameters().containsKey(COMMAND_CONTENTPACKAGE_LOAD_PARAM_KEY)) {
				if (state == State.READY) {
					String key = (String) command.getParameters().get(COMMAND_CONTENTPACKAGE_LOAD_PARAM_KEY);
					arListener.onRequestLoadContentPackage(key);
					if (INITIAL_CONTENTPACKAGE.equals(key)) {
						// loadContentPackage runs synchronously and sets READY again, unless the
						// package is missing or its load throws.
						state = State.UPDATING;
						if (getContentPackageKey() != null) {
							loadContentPackage(getContentPackageKey());
						}
					} else {
						downloadAndLoadContentPackage(key);
					}
				}

				handled = true;
			}

			return handled;
		}

		/**
		 * handles the saveScreenShot command
		 *
		 * @param command
		 * @return
		 */
		protected boolean handleSaveScreenshotCommand(final Command command) {
			// onScreenshotStart fires at once. onScreenshotEnd fires later from the capture
			// callback, with OK and the file or with ERROR_UNKNOWN and null.
			arListener.onScreenshotStart();

			// 0 captures the camera only, 1 the camera and the web view
			int mode = !COMMAND_SCREENSHOT_PARAM_MODE_CAM.equals(command.getParameters().get(COMMAND_SCREENSHOT_PARAM_MODE)) ? 1 : 0;

			getArchitectView().captureScreen(mode, new ArchitectView.CaptureScreenCallback() {
				@Override
				public void onScreenCaptured(Bitmap screenCapture) {
					try {
						File file = ScreenshotUtils.saveImage(getActivity(), screenCapture);

						if (getWebView() != null) {
							// The page receives the saved file's absolute path as the argument, or
							// null on failure.
							getWebView().loadUrl("javascript:handleSdkCallbacks('" + file.getAbsolutePath() + "')");
						}

						arListener.onScreenshotEnd(new ArResponse(ArResponse.Code.OK, null), file);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Failed to save and share the screenshot.", e);

						if (getWebView() != null) {
							getWebView().loadUrl("javascript:handleSdkCallbacks(null)");
						}

						arListener.onScreenshotEnd(new ArResponse(ArResponse.Code.ERROR_UNKNOWN, e.getMessage()), null);
					}
				}
			});

			return true;
		}

		/**
		 * handles the shareScreenshot command
		 *
		 * @param command
		 * @return
		 */
		protected boolean handleShareScreenshotCommand(final Command command) {
			arListener.onScreenshotStart();

			// 0 captures the camera only, 1 the camera and the web view
			int mode = !COMMAND_SCREENSHOT_PARAM_MODE_CAM.equals(command.getParameters().get(COMMAND_SCREENSHOT_PARAM_MODE)) ? 1 : 0;

			getArchitectView().captureScreen(mode, new ArchitectView.CaptureScreenCallback() {
				@Override
				public void onScreenCaptured(Bitmap screenCapture) {
					try {
						File file = ScreenshotUtils.saveImage(getActivity(), screenCapture);

						// Subject, text and chooser title come from the a2mtitle, a2mmessage and
						// a2mdialog parameters; a missing one is put in as null.
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, (String) command.getParameters().get(COMMAND_SCREENSHOT_PARAM_TITLE));
						shareIntent.putExtra(Intent.EXTRA_TEXT, (String) command.getParameters().get(COMMAND_SCREENSHOT_PARAM_MESSAGE));
						shareIntent.setType("image/jpeg");
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

						getActivity().startActivity(Intent.createChooser(shareIntent, (String) command.getParameters().get(COMMAND_SCREENSHOT_PARAM_DIALOG_TITLE)));

						if (getWebView() != null) {
							getWebView().loadUrl("javascript:handleSdkCallbacks('" + file.getAbsolutePath() + "')");
						}

						arListener.onScreenshotEnd(new ArResponse(ArResponse.Code.OK, null), file);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Failed to save and share the screenshot.", e);

						if (getWebView() != null) {
							getWebView().loadUrl("javascript:handleSdkCallbacks(null)");
						}

						arListener.onScreenshotEnd(new ArResponse(ArResponse.Code.ERROR_UNKNOWN, e.getMessage()), null);
					}
				}
			});

			return true;
		}

		protected boolean handleSaveImageCommand(final Command command) {
			try {
				// The image parameter is handed to ScreenshotUtils as given. On failure, the error
				// is only logged: neither the page nor the listener is told.
				File file = ScreenshotUtils.saveImage(getActivity(), (String) command.getParameters().get(COMMAND_IMAGE_PARAM_IMAGE));

				if (getWebView() != null) {
					getWebView().loadUrl("javascript:handleSdkCallbacks('" + file.getAbsolutePath() + "')");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Failed to save the screenshot.", e);
			}
			return true;
		}

		protected boolean handleShareImageCommand(final Command command) {
			try {
				File file = ScreenshotUtils.saveImage(getActivity(), (String) command.getParameters().get(COMMAND_IMAGE_PARAM_IMAGE));

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, (String) command.getParameters().get(COMMAND_IMAGE_PARAM_TITLE));
				shareIntent.putExtra(Intent.EXTRA_TEXT, (String) command.getParameters().get(COMMAND_IMAGE_PARAM_MESSAGE));
				shareIntent.setType("image/jpeg");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

				// Unlike the screenshot share, the chooser title here is always "share".
				getActivity().startActivity(Intent.createChooser(shareIntent, "share"));

				if (this.getWebView() != null) {
					this.getWebView().loadUrl("javascript:handleSdkCallbacks('" + file.getAbsolutePath() + "')");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Failed to save and share the screenshot.", e);
			}

			return true;
		}

		protected boolean handleVibrationCommand(Command command) {
			String vibrationUserSetting = A2MArLib.instance().getSettingsManager().getUserValue("vibration");
			// Only the exact user value "false" turns vibration off; an absent or any other value
			// allows it.
			if (vibrationUserSetting != null && vibrationUserSetting.equals("false")) {
				return true;
			}

			String patternString = (String) command.getParameters().get(COMMAND_VIBRATE_PARAM_PATTERN);
			if (patternString != null) {

				// Example: "0,200,100,200" becomes {0, 200, 100, 200} in milliseconds, and repeat
				// index -1 plays it once. Spaces around a part are ignored; a non-numeric part
				// skips the vibration.
				String[] patternParts = patternString.split(",");
				// split drops trailing empty strings, so a pattern of "," gives no parts and
				// nothing vibrates. An empty pattern gives one empty part, which fails to parse
				// and is logged.
				if (patternParts.length > 0) {
					long[] pattern = new long[patternParts.length];
					for (int i = 0; i < patternParts.length; i++) {
						try {
							pattern[i] = Long.parseLong(patternParts[i].trim());
						} catch (NumberFormatException e) {
							Log.e(LOG_TAG, "Vibration pattern is not a list of numbers: " + patternString);
							return true;
						}
					}

					Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					// A repeat index of -1 plays the pattern once.
					vibrator.vibrate(pattern, -1);
				}
			}

			return true;
		}

		protected boolean handleSoundStartCommand(Command command) {
			AudioPlayerManager playerManager = AudioPlayerManager.getInstance(getActivity(), getWebView());
			String path = (String) command.getParameters().get(COMMAND_SOUND_PARAM_PATH);

			// builds the url for local files
			if (!path.startsWith("http://") && !path.startsWith("https://") && !path.startsWith("www.")) {
				// Before a package is current, the world shown is the fragment's own package.
				String contentPackageKey = currentContentPackage != null ? currentContentPackage.getContentPackageKey() : getContentPackageKey();
				File soundFile = contentPackageKey == null ? null : resolveInsideDir(ArLibConstants.getContentPackageBinaryDir(contentPackageKey, false), path);
				if (soundFile == null) {
					Log.e(LOG_TAG, "Sound path is not inside the content package: " + path);
					return true;
				}
				path = "file://" + soundFile.getAbsolutePath();
			}

			playerManager.startSound(path);

			return true;
		}

		/**
		 * Both paths are canonicalized, so ".." and symbolic links are resolved before the check.
		 * The added separator keeps a sibling such as pkg2 from matching a base of pkg. A path
		 * equal to the base itself, like ".", is refused. An I/O error also yields null.
		 */
		private File resolveInsideDir(File baseDir, String relativePath) {
			try {
				File base = baseDir.getCanonicalFile();
				File file = new File(base, relativePath).getCanonicalFile();
				String basePath = base.getPath();
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
				return file.getPath().startsWith(basePath) ? file : null;
			} catch (IOException e) {
				return null;
			}
		}

		protected boolean handleSoundStopCommand(Command command) {
			AudioPlayerManager playerManager = AudioPlayerManager.getInstance(getActivity(), getWebView());
			String path = (String) command.getParameters().get(COMMAND_SOUND_PARAM_PATH);

			// Stop, pause and resume pass the path exactly as given, without the local-file
			// resolution that startSound performs.
			playerManager.stopSound(path);

			return true;
		}

		protected boolean handleSoundResumeCommand(Command command) {
			AudioPlayerManager playerManager = AudioPlayerManager.getInstance(getActivity(), getWebView());
			String path = (String) command.getParameters().get(COMMAND_SOUND_PARAM_PATH);

			playerManager.resumeSound(path);

			return true;
		}

		protected boolean handleSoundPauseCommand(Command command) {
			AudioPlayerManager playerManager = AudioPlayerManager.getInstance(getActivity(), getWebView());
			String path = (String) command.getParameters().get(COMMAND_SOUND_PARAM_PATH);

			playerManager.pauseSound(path);

			return true;
		}
	}

	private void downloadAndLoadContentPackage(final String contentPackageKey) {
		// The package is loaded once the metadata update succeeds: right away when its binary is
		// current, otherwise after the binary update succeeds. A failed update makes it READY again.
		state = State.UPDATING;

		// The update runs with callbacks, and the state stays UPDATING until one of the branches
		// below sets READY.
		A2MArLib.instance().getContentPackageManager().updateContentPackage(contentPackageKey, new IUpdateListener() {
			@Override
			public void onProgressUpdate(Integer current, Integer total) {
				if (mWebView != null) {
				}
			}

			@Override
			public void onFinishUpdate(ArResponse response, boolean result) {
				if (response.getCode() == ArResponse.Code.OK && result) {
					// The binary is fetched only when the manager reports it as outdated;
					// otherwise the package is loaded right away.
					if (A2MArLib.instance().getContentPackageManager().isContentPackageBinaryUpdateNeeded(contentPackageKey)) {
						A2MArLib.instance().getContentPackageManager().updateContentPackageBinary(contentPackageKey, new IUpdateListener() {
							@Override
							public void onProgressUpdate(Integer current, Integer total) {
								if (mWebView != null) {
								}
							}

							@Override
							public void onFinishUpdate(ArResponse response, boolean result) {
								if (response.getCode() == ArResponse.Code.OK && result) {
									loadContentPackage(contentPackageKey);
								} else {
									state = State.READY;
								}
							}
						});
					} else {
						loadContentPackage(contentPackageKey);
					}
				} else {
					state = State.READY;
				}
			}
		});
	}

	/**
	 * Reached from the load command, ArCallback, onResume and the update callbacks. An unknown key
	 * returns at once and leaves the state unchanged.
	 */
	public void loadContentPackage(String contentPackageKey) {
		ContentPackage contentPackage = A2MArLib.instance().getContentPackageManager().getContentPackage(contentPackageKey);

		if (contentPackage == null) {
			return;
		}

		if ("evvivo".equals(contentPackage.getTechType())) {
			// The package is recorded before the load starts, so the world-loaded listener can
			// promote it and onResume can retry it.
			contentPackageToReload = contentPackage;

			try {
				String descFile = contentPackage.getTechTypeParam().get("desc_file");

				if (descFile == null) {
					descFile = "html/index.html";
				}

				File file = new File(ArLibConstants.getContentPackageBinaryDir(contentPackageKey, false), descFile);
				// The result arrives later through worldWasLoaded or worldLoadFailed.
				getArchitectView().load("file://" + file.getAbsolutePath());
			} catch (IOException e) {
				// An I/O error reports ERROR_CONNECTION and returns before READY.
				// contentPackageToReload stays set, so the next onResume retries the load.
				state = State.ERROR;
				arListener.onFinishLoadContentPackage(new ArResponse(ArResponse.Code.ERROR_CONNECTION, "Failed to load ArchitectWorld: " + e.getMessage()));
				return;
			}
		}

		// READY is set even for a non-evvivo package. Only a null package or a failed load leaves
		// it unset.
		state = State.READY;
	}
}
