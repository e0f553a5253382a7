/*
 * Tests CameraIntentHelper on a plain Robolectric activity, with Recorder as the callback so each
 * test can assert the exact sequence of callbacks. The helper starts an image capture request with
 * code 11101 and turns a later result for that code into callbacks. One test carries the planned
 * photo Uri across a saved and restored instance state; the other walks the failure outcomes in
 * order.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraIntentHelperTest extends StandInTest {

    /** Records the callbacks as the names of the methods called. */
    private static class Recorder implements CameraIntentHelperCallback {
        /**
         * Method names in call order; tests compare its toString, so order and repeats both count.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only the values of the most recent onPhotoUriFound are kept.
         */
        Uri photoUri;
        Date started;

        @Override
        public void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees) {
            calls.add("onPhotoUriFound");
            this.photoUri = photoUri;
            this.started = dateCameraIntentStarted;
        }

        @Override
        public void deletePhotoWithUri(Uri photoUri) {
            calls.add("deletePhotoWithUri");
        }

        @Override
        public void onSdCardNotMounted() {
            calls.add("onSdCardNotMounted");
        }

        @Override
        public void onCanceled() {
            calls.add("onCanceled");
        }

        @Override
        public void onCouldNotTakePhoto() {
            calls.add("onCouldNotTakePhoto");
        }

        @Override
        public void onPhotoUriNotFound() {
            calls.add("onPhotoUriNotFound");
        }

        @Override
        public void logException(Exception e) {
            calls.add("logException");
        }
    }

    @Test
    public void aTakenPhotoIsFoundAtItsUriAfterARestore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.setupActivity(Activity.class);
        CameraIntentHelper helper = new CameraIntentHelper(activity, new Recorder());
        helper.startCameraIntent();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Every onActivityResult call in this class passes this same 11101.
        assertEquals(11101, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        // the activity was recreated while the camera app ran
        Bundle state = new Bundle();
        helper.onSaveInstanceState(state);
        Recorder recorder = new Recorder();
        // A fresh helper with a fresh recorder, so the found Uri can only have come through the
        // Bundle.
        CameraIntentHelper restored = new CameraIntentHelper(activity, recorder);
        restored.onRestoreInstanceState(state);
        // The data intent is null; the Uri must come from the restored state alone.
        restored.onActivityResult(11101, Activity.RESULT_OK, null);

        assertEquals("[onPhotoUriFound]", recorder.calls.toString());
        assertEquals(output, recorder.photoUri);
        assertNotNull(recorder.started);
    }

    @Test
    public void failuresReachTheirCallbacks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Recorder recorder = new Recorder();
        CameraIntentHelper helper = new CameraIntentHelper(activity, recorder);

        // Expected trace: with storage removed, starting reports onSdCardNotMounted and the OK
        // result then finds no Uri; once mounted, a cancel and then RESULT_FIRST_USER each first
        // ask to delete the planned photo, then report onCanceled and onCouldNotTakePhoto.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        helper.startCameraIntent();
        helper.onActivityResult(11101, Activity.RESULT_OK, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        helper.startCameraIntent();
        helper.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        // No new startCameraIntent precedes this result, so the expected list has the Uri from the
        // cancelled attempt still held and deleted a second time.
        helper.onActivityResult(11101, Activity.RESULT_FIRST_USER, null);

        assertEquals("[onSdCardNotMounted, onPhotoUriNotFound, deletePhotoWithUri, onCanceled, deletePhotoWithUri, onCouldNotTakePhoto]",
                recorder.calls.toString());
    }
}
