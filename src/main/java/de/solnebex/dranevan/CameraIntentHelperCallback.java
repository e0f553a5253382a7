/*
 * Declares the callbacks a camera-capture helper uses to report each outcome of a photo request: a
 * found photo with its rotation, cancellation, failure, a missing SD card, a photo to delete, and
 * exceptions to log.
 */
package de.solnebex.dranevan;

import android.net.Uri;

import java.util.Date;

/**
 * What a CameraIntentHelper reports about the photo the camera app was asked to take.
 */
public interface CameraIntentHelperCallback {
    void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees);

    void deletePhotoWithUri(Uri photoUri);

    void onSdCardNotMounted();

    void onCanceled();

    void onCouldNotTakePhoto();

    void onPhotoUriNotFound();

    void logException(Exception e);
}
