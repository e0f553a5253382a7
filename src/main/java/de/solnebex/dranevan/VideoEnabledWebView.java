/*
 * A WebView subclass with no behaviour of its own; its three constructors pass straight through to
 * WebView, so it can be created from code or inflated from layouts.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView whose pages may show their videos fullscreen; the fullscreen part is done by a
 * VideoEnabledWebChromeClient set on it.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
