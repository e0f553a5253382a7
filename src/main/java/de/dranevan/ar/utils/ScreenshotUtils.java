/*
 * Both saveImage variants end in the Bitmap version: the String one decodes base64 to bytes, turns
 * the bytes into a bitmap and hands that on. Each call writes a new file whose name is built from
 * the current time in milliseconds.
 */
package de.dranevan.ar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves screenshots and images of the AR web app as JPEG files in the shared pictures directory,
 * where other apps can read them (they are shared by file URI).
 */
public class ScreenshotUtils {

    /**
     * JPEG quality on the 0 to 100 scale used by Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 90;

    public static File saveImage(Context context, Bitmap bitmap) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the directory when it is missing. If it still does not exist afterwards, the
        // FileOutputStream below throws an IOException.
        dir.mkdirs();
        File file = new File(dir, "a2m_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            // Closed in finally, so the file handle is released even when compress throws.
            out.close();
        }
        return file;
    }

    /**
     * @param image a base64 encoded image, or a data URL ("data:image/png;base64,...")
     */
    public static File saveImage(Context context, String image) throws IOException {
        // The URL parameter is decoded twice on its way here, which turns a "+" into a space.
        byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1).replace(' ', '+'), Base64.DEFAULT);
        // In the decode above, indexOf(',') is -1 for plain base64, so substring(0) keeps the
        // whole string; for a data URL only the text after the comma is decoded. Bytes that are no
        // image make decodeByteArray return null.
        return saveImage(context, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
