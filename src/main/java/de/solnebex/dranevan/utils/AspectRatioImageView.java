/*
 * Image view that, when the parent fixes only one dimension, computes the other from its
 * drawable's intrinsic aspect ratio.
 */
package de.solnebex.dranevan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A zero intrinsic width or height makes the integer division throw, and that or any other
		// failure falls back to the standard ImageView measurement.
		try {
			Drawable d = getDrawable();

			if (d == null) {
				this.setMeasuredDimension(0, 0);
			} else {
				// Only the spec sizes are read, not their modes, so a size of 0 is what marks a
				// dimension as free.
				int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
				int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
				if(parentHeight == 0 && parentWidth == 0 ){
					setMeasuredDimension(parentWidth, parentHeight);
				}else if (parentHeight == 0) {
					// Width fixed, height follows: 300 wide with a 200x100 drawable gives 300 *
					// 100 / 200 = 150.
					this.setMeasuredDimension(parentWidth, parentWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth());
				} else if (parentWidth == 0) {
					this.setMeasuredDimension(parentHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight(), parentHeight);
				} else {
					this.setMeasuredDimension(parentWidth, parentHeight);
				}
			}
		} catch (Exception e) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
