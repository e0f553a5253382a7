/*
 * Image view that scales its drawable to cover the padded view area and keeps the drawable's
 * bottom edge, cropping from the top. The image matrix is rebuilt when the frame is set and again
 * after each layout, which needs the MATRIX scale type that every constructor applies.
 */
package de.solnebex.dranevan.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BottomCropImageView extends ImageView {

    public BottomCropImageView(Context context) {
        super(context);
        setup();
    }

    public BottomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BottomCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // setImageMatrix only affects drawing under the MATRIX scale type; other scale types
        // compute their own matrix.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // This runs before super.setFrame applies the new bounds, so getWidth still reports the
        // old size here; the recompute in onLayout, after super.onLayout, uses the new size.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void recomputeImgMatrix() {
        final Matrix matrix = getImageMatrix();
        float scale;
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final Drawable drawable = getDrawable();
        final int drawableWidth = drawable != null ? getDrawable().getIntrinsicWidth() : 0;
        final int drawableHeight = drawable != null ? getDrawable().getIntrinsicHeight() : 0;

        // Cross-multiplied aspect comparison: a drawable relatively wider than the view is scaled
        // by height, otherwise by width.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float)viewHeight / (float)drawableHeight;
        } else {
            scale = (float)viewWidth / (float)drawableWidth;
        }

        // keep the bottom edge of the drawable, crop from the top
        final float dx = 0;
        // dy is the first drawable row shown: with a 100x100 view and a 200x400 drawable, scale is
        // 100 / 200 = 0.5, so dy = 400 - 100 / 0.5 = 200 and rows 200 to 400 fill the view.
        final float dy = drawableHeight - viewHeight / scale;

        RectF drawableRect = new RectF(dx, dy, drawableWidth, drawableHeight);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);

        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
    }
}
