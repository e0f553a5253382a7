/*
 * Advances a ViewFlipper to its next child every AppConstants.SLIDER_FLIP_INTERVAL milliseconds by
 * means of a self-repeating Handler message, without calling ViewFlipper's own startFlipping.
 * startFlipping queues the first message, each handled message shows the next child and queues
 * another, and stopFlipping removes the pending message, which ends the chain.
 */
package de.solnebex.dranevan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A2MFlipper is a custom ViewFlipper, which changes its child views every three seconds.
 */

public class A2MFlipper extends ViewFlipper {
    private final int CHANGE_IMAGE_MESSAGE = 42;
    /**
     * Guards startFlipping so a second call cannot start a second message chain, which would make
     * the views flip twice per interval.
     */
    private boolean isStarted = false;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_IMAGE_MESSAGE) {
                showNext();
                // Re-posting from inside handleMessage keeps the cycle going; the first flip comes
                // one full interval after startFlipping.
                sendMessageDelayed(obtainMessage(CHANGE_IMAGE_MESSAGE),
                        AppConstants.SLIDER_FLIP_INTERVAL);
            }
        }
    };

    public A2MFlipper(Context context) {
        super(context);
    }

    public A2MFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startFlipping() {
        if (!isStarted) {
            Message message = mHandler.obtainMessage(CHANGE_IMAGE_MESSAGE);
            mHandler.sendMessageDelayed(message, AppConstants.SLIDER_FLIP_INTERVAL);
            isStarted = true;
        }
    }

    @Override
    public void stopFlipping() {
        // Removing the queued message breaks the chain, and clearing isStarted lets a later
        // startFlipping begin a new one.
        mHandler.removeMessages(CHANGE_IMAGE_MESSAGE);
        isStarted = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view stops flipping; with autoStart, ViewFlipper starts it again when the
        // view is attached again.
        super.onDetachedFromWindow();
        stopFlipping();
    }
}
