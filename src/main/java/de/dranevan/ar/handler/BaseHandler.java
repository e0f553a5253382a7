package de.dranevan.ar.handler;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The base JavaScript Interface Handler class
 */
public abstract class BaseHandler {

    /**
     * the key-word used in the command protocol
     */
    private String key = null;

    /**
     * reference to the Android Activity
     */
    private Activity activity = null;

    /**
     * reference to the Activities WebView
     */
    private WebView webView = null;


    /**
     * Constructor of the Base Handler
     *
     * @param key      the key-word used in the command protocol
     * @param activity the Android activity
     * @param webView  the activities webView
     */
    public BaseHandler(String key, Activity activity, WebView webView) {
        // All three values are stored unchecked, so a null key, activity or webView is kept as
        // given.
        this.key = key;
        this.activity = activity;
        this.webView = webView;
    }


    /**
     * Handles a given command
     *
     * @param cmd          Command item with command and parameter data
     * @param isKeyPresent indicator if the corresponding key is contained in the command
     * @return return true, if the command could be handled
     */
    public abstract boolean handleCommand(Command cmd, boolean isKeyPresent);


    /**
     * The actual implementation of the destroy lifecycle
     */
    public void onDestroy() {
        // nothing here
    }


    /**
     * This getter is public; the activity and webView getters are reachable only from subclasses.
     */
    public String getKey() {
        return this.key;
    }


    /**
     * Returns the activity given to the constructor, with no check for null.
     */
    protected Activity getActivity() {
        return this.activity;
    }


    protected WebView getWebView() {
        return this.webView;
    }
}
