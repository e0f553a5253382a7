/*
 * Horizontal scroller that snaps to fixed-width items and keeps the index of the current item in
 * activeItem. Each touch goes first to a gesture detector for flings. Otherwise, the raw X at the
 * start of the drag is compared with the X at release, and scrollToColumn moves to the next,
 * previous or same item and smooth-scrolls to index times itemWidth. The public maxItem and
 * itemWidth set the item count and the step.
 */
package de.solnebex.dranevan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector;
	/**
	 * While true, onFling returns false, so flings fall through to the drag-distance snap in
	 * onTouch.
	 */
	private boolean flingDisable = true;
	private float currentScrollX;
	private int scrollTo = 0;
	public int maxItem  = 0;
	private int activeItem =  0;
	private float prevScrollX =  0f;
	private boolean start   =  true;
	public  int     itemWidth = 0;

	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_PAGE_ON_FACTOR = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	public CustomHorizontalScrollView(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		init(1, 400);
	}


	/**
	 * this(context) already runs init with 1 item of 400 px; the second init overrides both
	 * values.
	 */
	public CustomHorizontalScrollView(Context context, int maxItem,int itemWidth){
		this(context);
		init(maxItem, itemWidth);
	}
	public CustomHorizontalScrollView(Context context, AttributeSet attrs){
		this(context,attrs,0);
		init(1, 400);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		init(1,400);
	}
	private void init(int maxItem,int   itemWidth) {
		this.maxItem     = maxItem;
		this.itemWidth   = itemWidth;
		gestureDetector  = new GestureDetector(this);
		setOnTouchListener(this);
	}
	@Override
	public boolean onTouch(View view, final MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		boolean returnValue = false;
		int action = event.getAction();
		// Raw screen X, so the drag distance does not shift as the view scrolls during the drag.
		int scrollX = (int) event.getRawX();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE: {
				// Records where the drag began: the DOWN, or the first MOVE after an UP or after
				// creation.
				if (start) {
					prevScrollX = scrollX;
					start = false;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				start = true;
				currentScrollX = scrollX;

				// snap to the next or previous item once the drag exceeds a tenth of the item width
				int margin = itemWidth/SWIPE_PAGE_ON_FACTOR;
				// With itemWidth 400 the margin is 40, so releasing 50 px left of the start gives
				// 50 > 40 and moves to activeItem + 1.
				if (prevScrollX - currentScrollX > margin) {
					scrollToColumn(activeItem + 1);

				} else if (currentScrollX - prevScrollX > margin) {
					scrollToColumn(activeItem - 1);
				}else{
					scrollToColumn(activeItem);
				}
				// Consuming ACTION_UP keeps HorizontalScrollView from running its own release
				// handling; DOWN and MOVE return false, so normal dragging still scrolls.
				returnValue = true;
				break;
			}
		}
		return returnValue ;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		if (flingDisable) {
			return false;
		}

		final float density = getResources().getDisplayMetrics().density;
		velocityX /= density;
		// After dividing by density the velocity is in dp per second; 1500 dp/s gives round(1500 /
		// 300 * 0.4) = 2 items.
		int slideNum = Math.round((Math.abs(velocityX) /  SWIPE_THRESHOLD_VELOCITY) * 0.4f);
		boolean isSwipe = true;
		// A negative velocity is a leftward fling, which advances the index.
		if (velocityX < 0 && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			scrollToColumn(activeItem + slideNum);
		} else if (velocityX > 0 && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			scrollToColumn(activeItem - slideNum);
		} else {
			isSwipe = false;
		}
		return isSwipe;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	
	/**
	 * Clamps the target to 0 through maxItem - 1 before storing it, then scrolls to item *
	 * itemWidth; for example, item 2 at 400 px goes to x = 800.
	 */
	private void scrollToColumn(int item) {
		if (item < 0) {
			item = 0;
		}
		if(item >= maxItem) {
			item = maxItem-1;
		}
		System.out.println("horizontal : " + activeItem);
		activeItem = item;
		scrollTo   = activeItem*itemWidth;
		smoothScrollTo(scrollTo, 0);
		invalidate();
	}

}
