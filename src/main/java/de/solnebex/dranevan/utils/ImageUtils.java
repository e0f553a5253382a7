/*
 * Blurs a bitmap by shrinking it, running a separable box blur over its pixel array, and writing
 * the result into a mutable copy.
 */
package de.solnebex.dranevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    private static final int SCALE_DOWN = 4;
    private static final int RADIUS = 4;

    /**
     * A blurred copy of the drawable's bitmap (a box blur, twice over, on a copy scaled to a
     * quarter). The drawable's bitmap stays as it is, since drawables of one resource may share it.
     *
     * @return the blurred bitmap, or null without a drawable or bitmap
     */
    public static Bitmap blurImage(Context context, BitmapDrawable drawable) {
        if (drawable == null || drawable.getBitmap() == null) {
            return null;
        }
        Bitmap source = drawable.getBitmap();
        int width = Math.max(1, source.getWidth() / SCALE_DOWN);
        int height = Math.max(1, source.getHeight() / SCALE_DOWN);
        // For example, a 1000x600 bitmap becomes 250x150, and any side under 4 pixels becomes 1.
        // The copy is mutable so that setPixels can write into it.
        Bitmap blurred = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // The first call blurs rows from pixels into buffer and the second blurs columns from
        // buffer back into pixels, so each pass ends with the result in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on both sides along one direction: "length"
     * pixels a line, "step" apart, and "lines" lines, "lineStep" apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window holds up to 2*RADIUS+1 = 9 pixels and shrinks at the edges. At i = 0
                // it uses k = 0..4, giving count 5; with a length of 3, every pixel averages all
                // 3.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255. Each sum stays at most 9 * 255,
                    // far from overflow.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                // Integer division truncates each channel average before the channels are packed
                // back together.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
