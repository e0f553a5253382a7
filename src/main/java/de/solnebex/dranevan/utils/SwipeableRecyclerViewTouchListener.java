/*
 * Turns a horizontal drag on a RecyclerView row into swipe-to-dismiss, while taps and vertical
 * scrolls go on to the list. handleTouchEvent serves both the intercept and touch callbacks. It
 * keeps one gesture's state in the fields: the row under the finger at ACTION_DOWN, the start
 * point, a VelocityTracker and the swiping flag. ACTION_MOVE decides between swipe and scroll once
 * the finger passes the touch slop. ACTION_UP either animates the row out through dismiss or
 * springs it back. reset clears the state at each gesture boundary.
 */
package de.solnebex.dranevan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe-to-dismiss for the rows of a RecyclerView: a horizontal swipe or fling slides the row out
 * and reports its adapter position to the listener. Taps and vertical scrolls pass through.
 */
public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * canSwipe is asked once per gesture, at ACTION_DOWN, so a row it refuses is never tracked.
     * Both dismiss callbacks receive an array that holds just the one swiped position.
     */
    public interface SwipeListener {
        boolean canSwipe(int position);

        void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

        void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    /**
     * Duration in milliseconds of the slide-out and the spring-back animations.
     */
    private static final long ANIMATION_TIME = 150;

    private final RecyclerView recyclerView;
    private final SwipeListener swipeListener;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * minFlingVelocity is the platform minimum times 16, so only a firm fling dismisses a short
     * swipe: a scaled minimum of 50 px/s gives a threshold of 800 px/s. maxFlingVelocity caps what
     * the tracker reports.
     */
    private final int maxFlingVelocity;

    /**
     * Per-gesture state. downView and velocityTracker are set together at ACTION_DOWN and cleared
     * together in reset, so MOVE and UP may use the tracker whenever downView is non-null.
     */
    private View downView = null;
    private int downPosition = RecyclerView.NO_POSITION;
    private float downX;
    private float downY;
    private boolean swiping = false;
    private VelocityTracker velocityTracker = null;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener listener) {
        this.recyclerView = recyclerView;
        this.swipeListener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true takes over the rest of the gesture from the RecyclerView, so this happens
        // only once a swipe has started.
        return handleTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handleTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * @return true while a row is being swiped (the gesture then belongs to this listener)
     */
    private boolean handleTouchEvent(MotionEvent e) {
        // ACTION_DOWN never claims the gesture, because a tap must still reach the row's own click
        // handling.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION && swipeListener.canSwipe(position)) {
                        downView = child;
                        downPosition = position;
                        downX = e.getRawX();
                        downY = e.getRawY();
                        // Raw screen coordinates are used because the row itself moves during the
                        // swipe, which would shift view-relative coordinates.
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(e);
                    }
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                velocityTracker.addMovement(e);
                float deltaX = e.getRawX() - downX;
                float deltaY = e.getRawY() - downY;
                if (!swiping) {
                    // A swipe starts only when the horizontal travel exceeds the slop and also
                    // exceeds the vertical travel. Example with slop 8: dx 12, dy 5 starts a
                    // swipe, while dx 12, dy 20 is a scroll.
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                        swiping = true;
                        // Asks the RecyclerView not to intercept, so it does not start scrolling
                        // partway through the swipe.
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                    } else if (Math.abs(deltaY) > touchSlop) {
                        // a vertical scroll: leave it to the RecyclerView
                        reset();
                        return false;
                    }
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // The row fades twice as fast as it travels. At width 400, a drag of 100 gives
                    // alpha 0.5, and 200 or more gives 0.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / downView.getWidth()));
                }
                return swiping;

            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    reset();
                    return false;
                }
                velocityTracker.addMovement(e);
                // Units of 1000 give pixels per second, matching the fling thresholds from
                // ViewConfiguration.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float distance = e.getRawX() - downX;
                float velocity = velocityTracker.getXVelocity();
                // Dismisses when the row has passed half its width, or on a fast fling in the same
                // direction as the drag. At width 400, distance -250 goes left. Distance 50 with
                // velocity 1000 goes right, but with velocity -1000 the row springs back.
                boolean dismiss = Math.abs(distance) > downView.getWidth() / 2
                        || (Math.abs(velocity) >= minFlingVelocity && (velocity < 0) == (distance < 0));
                if (dismiss) {
                    // dismiss captures the view and position as final arguments, which is why
                    // reset can clear the fields straight after.
                    dismiss(downView, downPosition, distance < 0);
                } else {
                    downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                reset();
                // Consumes the ACTION_UP that ended a swipe, so the row does not also register a
                // click.
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                reset();
                return false;

            default:
                // Other actions, such as a second pointer, keep the current swipe ownership.
                return swiping;
        }
    }

    /**
     * Slides the row out, then reports it and puts the row view back for the adapter's next use.
     */
    private void dismiss(final View view, final int position, final boolean toLeft) {
        // The row leaves by its full width towards the swipe side. The callback fires only once
        // the animation ends, so the adapter changes after the row is off screen.
        view.animate()
                .translationX(toLeft ? -view.getWidth() : view.getWidth())
                .alpha(0)
                .setDuration(ANIMATION_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so later animations on this view, which the adapter
                        // may rebind, do not report a second dismissal.
                        view.animate().setListener(null);
                        int[] positions = new int[]{position};
                        if (toLeft) {
                            swipeListener.onDismissedBySwipeLeft(recyclerView, positions);
                        } else {
                            swipeListener.onDismissedBySwipeRight(recyclerView, positions);
                        }
                        // Restores offset and opacity after reporting, because a recycled row view
                        // would otherwise come back hidden.
                        view.setTranslationX(0);
                        view.setAlpha(1);
                    }
                });
    }

    /**
     * Returns the pooled VelocityTracker, as obtain requires, and clears all gesture state so the
     * next ACTION_DOWN starts fresh.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }
}
