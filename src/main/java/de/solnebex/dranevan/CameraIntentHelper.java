/*
 * startCameraIntent creates an empty image entry, remembers its Uri and the start date, and
 * launches the camera app. The activity's onActivityResult hands the result back, and the outcome
 * is reported through CameraIntentHelperCallback. The Uri and the date are the only state, and
 * they must outlive a recreation of the activity while the camera app is in front, hence the save
 * and restore pair. Every outcome, failures included, goes to the callback rather than being
 * thrown.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.Date;

/**
 * Has the camera app take a photo into a new MediaStore image and reports the result to a
 * callback. The activity must forward its result for REQUEST_CODE to onActivityResult, and its
 * saved state to onSaveInstanceState / onRestoreInstanceState.
 */
public class CameraIntentHelper {

    /**
     * The owner compares its results against this code before forwarding; onActivityResult ignores
     * any other code.
     */
    public static final int REQUEST_CODE = 11101;

    /**
     * The class-name prefix keeps these keys apart from other entries in the same Bundle.
     */
    private static final String KEY_DATE = "CameraIntentHelper.dateCameraIntentStarted";
    private static final String KEY_URI = "CameraIntentHelper.photoUri";

    private final Activity activity;
    private final CameraIntentHelperCallback callback;

    /**
     * Both are null until startCameraIntent runs, and after a restore that found no entries.
     */
    private Date dateCameraIntentStarted = null;
    private Uri photoUri = null;

    public CameraIntentHelper(Activity activity, CameraIntentHelperCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Starts the camera app for REQUEST_CODE with a new, empty MediaStore image as its output.
     */
    public void startCameraIntent() {
        // Without mounted external storage there is nowhere for the photo to go, so the callback
        // is told and no camera app starts.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            callback.onSdCardNotMounted();
            return;
        }
        try {
            dateCameraIntentStarted = new Date();
            ContentValues values = new ContentValues();
            // The title is "photo_" followed by the start time in milliseconds.
            values.put(MediaStore.Images.Media.TITLE, "photo_" + dateCameraIntentStarted.getTime());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // insert creates the empty image entry and returns its content Uri; if it returns
            // null, onActivityResult falls back to the Uri in the result data.
            photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the photo into that entry.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.onCouldNotTakePhoto();
        } catch (Exception e) {
            // Any other failure is passed to the callback for logging, and no camera app starts.
            callback.logException(e);
        }
    }

    /**
     * OK: the photo's Uri (the prepared one, else the one the camera app returns) with the start
     * date and its rotation, or onPhotoUriNotFound. Cancelled or failed: the empty image is
     * deleted and onCanceled / onCouldNotTakePhoto reported.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests are ignored, so the owner may forward all of its results.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The prepared Uri comes first; data.getData() is used only when no Uri was prepared
            // or restored.
            Uri uri = photoUri;
            if (uri == null && data != null) {
                uri = data.getData();
            }
            if (uri == null) {
                callback.onPhotoUriNotFound();
            } else {
                callback.onPhotoUriFound(dateCameraIntentStarted, uri, getRotation(uri));
            }
        } else {
            // Any result other than OK deletes the prepared entry through the callback, which
            // receives null when no entry was made.
            callback.deletePhotoWithUri(photoUri);
            // RESULT_CANCELED means the user backed out; any other non-OK code counts as a failed
            // photo.
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCanceled();
            } else {
                callback.onCouldNotTakePhoto();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only values that are set are stored, so the restore can use containsKey to tell absent
        // from present.
        if (dateCameraIntentStarted != null) {
            outState.putLong(KEY_DATE, dateCameraIntentStarted.getTime());
        }
        if (photoUri != null) {
            outState.putParcelable(KEY_URI, photoUri);
        }
    }

    /**
     * Keys missing from the bundle leave the current values as they are.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_DATE)) {
            dateCameraIntentStarted = new Date(savedInstanceState.getLong(KEY_DATE));
        }
        if (savedInstanceState.containsKey(KEY_URI)) {
            photoUri = savedInstanceState.getParcelable(KEY_URI);
        }
    }

    /**
     * The photo's rotation in degrees as the MediaStore records it; 0 if it is not known.
     */
    private int getRotation(Uri uri) {
        try {
            // Queries just the ORIENTATION column of the photo's row; any exception, such as from
            // an unknown column, gives 0.
            Cursor cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // The MediaStore records 0, 90, 180 or 270 here.
                        return cursor.getInt(0);
                    }
                } finally {
                    // Closed in finally, even when reading the value throws.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // no orientation column: taken as unrotated
        }
        return 0;
    }
}
