/*
 * A static helper that removes an image by the kind of Uri given: a content Uri through the
 * activity's ContentResolver, a file Uri from the file system.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

/**
 * Image file helpers.
 */
public class BitmapHelper {

    /**
     * Deletes the image behind a content:// or file:// Uri; an image that does not exist is left
     * alone.
     */
    public static void deleteImageWithUriIfExists(Uri uri, Activity activity) {
        if (uri == null) {
            return;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A content Uri with no matching row just deletes zero rows.
            activity.getContentResolver().delete(uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
