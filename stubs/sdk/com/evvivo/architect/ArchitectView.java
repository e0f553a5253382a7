/*
 * Stand-in for the AR SDK's ArchitectView (the SDK is not to be had), with only the members the
 * AR library calls. It has no camera and no tracking: a black FrameLayout whose WebView child shows
 * the world page. The page's "architectsdk://" links go to the URL listener, the end of the page
 * load goes to the world-loaded listener, and lifecycle calls go to the WebView. Location, culling
 * distance, flash and sensor listeners are ignored.
 */
package com.evvivo.architect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

public class ArchitectView extends FrameLayout {

    public interface ArchitectUrlListener {
        boolean urlWasInvoked(String url);
    }

    public interface ArchitectWorldLoadedListener {
        void worldWasLoaded(String url);

        void worldLoadFailed(int errorCode, String description, String failingUrl);
    }

    public interface SensorAccuracyChangeListener {
        void onCompassAccuracyChanged(int accuracy);
    }

    public interface CaptureScreenCallback {
        void onScreenCaptured(Bitmap screenCapture);
    }

    private static final String SDK_URL_SCHEME = "architectsdk://";

    private final WebView webView;
    private ArchitectUrlListener urlListener;
    private ArchitectWorldLoadedListener worldLoadedListener;
    /** the world URL being loaded; its page-finished event is reported once */
    private String loadingUrl;

    public ArchitectView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(SDK_URL_SCHEME)) {
                    if (urlListener != null) {
                        urlListener.urlWasInvoked(url);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.equals(loadingUrl)) {
                    loadingUrl = null;
                    if (worldLoadedListener != null) {
                        worldLoadedListener.worldWasLoaded(url);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (failingUrl.equals(loadingUrl)) {
                    loadingUrl = null;
                    if (worldLoadedListener != null) {
                        worldLoadedListener.worldLoadFailed(errorCode, description, failingUrl);
                    }
                }
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** No device features (such as image or geo tracking) are supported. */
    public static int getSupportedFeaturesForDevice(Context context) {
        return 0;
    }

    public void onCreate(ArchitectStartupConfiguration config) {
    }

    public void onPostCreate() {
    }

    /**
     * Loads the world page. A missing local page is reported as a failed load, after this call
     * returns, as a web view reports it.
     */
    public void load(final String url) throws IOException {
        if (url.startsWith("file://") && !new File(url.substring("file://".length())).isFile()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (worldLoadedListener != null) {
                        worldLoadedListener.worldLoadFailed(WebViewClient.ERROR_FILE_NOT_FOUND, "File not found", url);
                    }
                }
            });
            return;
        }
        loadingUrl = url;
        webView.loadUrl(url);
    }

    public void registerUrlListener(ArchitectUrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public void registerWorldLoadedListener(ArchitectWorldLoadedListener worldLoadedListener) {
        this.worldLoadedListener = worldLoadedListener;
    }

    public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
    }

    public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
    }

    public void setCullingDistance(float meters) {
    }

    public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
    }

    public void setLocation(double latitude, double longitude, float accuracy) {
    }

    public void setFlashEnabled(boolean enabled) {
    }

    /**
     * Draws the camera layer (mode 0: black, as there is no camera) or the camera layer with the
     * web view (mode 1) into a bitmap of the view's size.
     */
    public void captureScreen(int mode, CaptureScreenCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        if (mode == 1) {
            draw(canvas);
        }
        callback.onScreenCaptured(bitmap);
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        webView.destroy();
    }

    public void onLowMemory() {
    }
}
