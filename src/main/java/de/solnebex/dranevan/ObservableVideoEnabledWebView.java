/*
 * Adds scroll observation to the video-capable web view. The three constructors pass straight
 * through to the parent, and onScrollChanged, after the parent's own handling, forwards each
 * scroll change with the new and old offsets to the one registered listener. Setting a new
 * listener replaces the old one, and setting null stops the callbacks.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.util.AttributeSet;

public class ObservableVideoEnabledWebView extends VideoEnabledWebView {

    public ObservableVideoEnabledWebView(Context context) {
        super(context);
    }

    public ObservableVideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableVideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //--- listener interface ----------------------------

    public interface OnScrollChangeListener {
        /**
         * Receives the view itself, so one listener can serve several web views.
         */
        public void onScrollChange(ObservableVideoEnabledWebView observableWebView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private ObservableVideoEnabledWebView.OnScrollChangeListener onScrollChangeListener;

    @Override
    protected void onScrollChanged(int scrollX, int scrollY,
                                   int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (onScrollChangeListener != null) {
            // Skipped when no listener is set, so scrolling then costs only the parent's work.
            onScrollChangeListener.onScrollChange(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    public void setOnScrollChangeListener(ObservableVideoEnabledWebView.OnScrollChangeListener listener) {
        onScrollChangeListener = listener;
    }

    public ObservableVideoEnabledWebView.OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }
    //---------------------------------------------------
}
