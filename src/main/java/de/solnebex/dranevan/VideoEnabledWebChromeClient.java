/*
 * Keeps at most one fullscreen custom view from the page. onShowCustomView hides the normal
 * content and adds the view to the video container; onHideCustomView reverses this and tells
 * WebView the view is gone. videoView doubles as the fullscreen flag that onBackPressed and
 * onPause test, so the hosting activity should call those two from its own matching callbacks.
 */
package de.solnebex.dranevan;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen video in the video view instead of the non-video view, and hides it
 * again when the page or the user leaves fullscreen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;

    private View videoView = null;
    private CustomViewCallback videoViewCallback = null;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a view is shown is refused at once by reporting it hidden, so the
        // container never holds two views.
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        activityVideoView.setVisibility(View.GONE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        // The fields are cleared before the callback runs, so if WebView calls onHideCustomView
        // again from inside it, the null check returns early.
        CustomViewCallback callback = videoViewCallback;
        videoView = null;
        videoViewCallback = null;
        callback.onCustomViewHidden();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view, WebChromeClient's default is used.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    /**
     * Leaves fullscreen if a video is shown there.
     *
     * @return true if it did, false if there was no fullscreen video
     */
    public boolean onBackPressed() {
        if (videoView == null) {
            return false;
        }
        onHideCustomView();
        return true;
    }

    /**
     * The page goes to the background: its fullscreen video ends.
     */
    public void onPause() {
        onBackPressed();
    }
}
