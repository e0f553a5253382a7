/*
 * Drives BarcodeCaptureActivity end to end under Robolectric. scan starts the scanner and hands
 * its preview surface to the activity. It then draws the given text as a QR code into one NV21
 * camera frame and feeds that frame through the shadow camera's preview callback. Each test picks
 * the text, either a link carrying a content or a plain web address. It then checks what the
 * decoded link started and whether the scanner is finishing, which is only meaningful after scan
 * has delivered the frame and idled the main looper.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import de.jdneuhaus.airhoists.R;

/**
 * The QR code scanner as MainActivity starts it: a code in a camera frame is run as a link. A
 * content runs on the scanner, which closes when the user comes back to it; any other link closes
 * it at once.
 */
public class BarcodeCaptureTest extends AppTestBase {

    /** Starts the scanner and shows its camera a frame with a QR code of text. */
    private ActivityController<BarcodeCaptureActivity> scan(String text) throws Exception {
        // The same two extras the drawer's scanner entry sends, as MainScreenTest checks, so the
        // scanner runs as it does in the app.
        Intent intent = new Intent(app, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        ActivityController<BarcodeCaptureActivity> controller = Robolectric.buildActivity(BarcodeCaptureActivity.class, intent).setup();
        idle();
        BarcodeCaptureActivity activity = controller.get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.barcode_preview);
        // The shadow's fake surface holder does not fire its callbacks by itself; calling
        // surfaceCreated on every registered callback is what makes the activity open its camera
        // and start the preview asserted below.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera sits in a private field named camera, so it is read by reflection; renaming
        // that field breaks this helper.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // a frame in NV21: the luminance plane, black modules on white, then the colour plane
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square as tall as the frame, drawn from the left edge; for a 640 by 480
        // preview it covers columns 0 to 479, and the remaining 160 columns stay white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 needs width*height luminance bytes plus half as many colour bytes, e.g. 640*480*3/2
        // = 460800; the colour bytes stay zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set module becomes black (0), anything else or outside the square white;
                // (byte) 255 is -1 in Java but is full brightness as an unsigned sample.
                frame[y * size.width + x] = x < size.height && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The following idle lets the decoded result and any started intent reach the main thread
        // before scan returns.
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
        return controller;
    }

    /** A content link as the web pages give it, for the content of key. */
    private static String contentLink(String key) {
        // The a2mcontent parameter is a URL-encoded JSON object whose data.key names the content,
        // and a2mcommand=execute asks for it to run; key is inserted as is, so it must need no
        // escaping.
        return "http://127.0.0.1:" + PORT + "/files/pages/web.html?a2mcontent=%7B%22data%22%3A%7B%22key%22%3A%22"
                + key + "%22%7D%7D&a2mcommand=execute";
    }

    @Test
    public void aContentLinkRunsTheContentAndTheScannerClosesWhenTheUserComesBack() throws Exception {
        // Here the whole content, a call with its number in meta.tel, travels inside the link
        // instead of only a key.
        ActivityController<BarcodeCaptureActivity> controller = scan("http://127.0.0.1:" + PORT + "/files/pages/web.html?a2mcontent="
                + "%7B%22data%22%3A%7B%22key%22%3A%22qr1%22%2C%22type%22%3A%22call%22%2C%22meta%22%3A%7B%22tel%22%3A%22%2B4930123456%22%7D%7D%7D"
                + "&a2mcommand=execute");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:+4930123456"), call.getData());
        // The call is started while the scanner stays open; only the pause, stop, restart and
        // resume of the user coming back makes it finish.
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().restart().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aPhotoMailCodeMailsThePhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BarcodeCaptureActivity activity = scan(contentLink("emailphoto1")).get();
        ShadowActivity.IntentForResult camera = awaitCamera(activity);
        // The result carries an empty intent because the photo goes to the EXTRA_OUTPUT Uri the
        // request named; the mail must attach exactly that Uri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), nextStarted().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aCalendarCodeShowsItsDialogOnTheOpenScanner() throws Exception {
        BarcodeCaptureActivity activity = scan(contentLink("calendar1")).get();
        // ProgressDialog is itself an AlertDialog, so it is excluded to skip the loading dialog
        // and wait for the event's dialog.
        await(() -> shownDialog() instanceof AlertDialog && !(shownDialog() instanceof ProgressDialog));
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("Stand-in event"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anyOtherLinkOpensTheBrowser() throws Exception {
        BarcodeCaptureActivity activity = scan("https://example.com/info").get();
        // Checked straight after the scan: for a plain link the scanner is already finishing
        // before its browser intent is looked at.
        assertTrue(activity.isFinishing());
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/info"), browser.getData());
    }
}
