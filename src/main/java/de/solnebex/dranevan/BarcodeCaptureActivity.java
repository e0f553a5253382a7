/*
 * The preview surface drives the camera: surfaceCreated opens and configures it and starts the
 * frame callbacks, and surfaceDestroyed stops and releases it. Each frame is decoded until one
 * succeeds. codeFound then makes every later frame return at once, and handleCode passes the text
 * with a fresh StandardContentProcessing to the content handler manager. The cameBack flag is set
 * in onRestart only once a code has been handled, and it makes the next onResume close the screen.
 * Camera results for photo e-mail contents are forwarded before that happens.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import de.dranevan.ar.A2MArLib;
import de.dranevan.content.A2MContentLib;
import de.jdneuhaus.airhoists.R;

import java.io.IOException;
import java.util.List;

/**
 * The QR code scanner: a camera preview whose frames are decoded with zxing. The first code found
 * is handled as a link from the AR world is (a content link runs its content, any other link opens
 * in the browser). After any other link the screen closes at once. A content runs on this screen
 * (its dialogs, its camera), so the screen closes when the user comes back to it from the content's
 * screen, the camera or the mail, or leaves it with back. The caller has the camera permission
 * already.
 */
public class BarcodeCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Intent extra keys read in surfaceCreated; both default to false.
     */
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";

    /**
     * Held only between surfaceCreated and surfaceDestroyed; null at every other time.
     */
    private Camera camera = null;
    /**
     * One reader serves all frames; it is reset after every attempt, so no state carries over from
     * one frame to the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set on the first decoded frame and never cleared, so at most one code is handled per screen.
     */
    private boolean codeFound = false;
    /**
     * Null until a code is handled; onRestart reads it to tell a return from a content apart from
     * any other restart.
     */
    private StandardContentProcessing contentProcessing = null;
    /**
     * Set only by onRestart, and only after a code was handled; onResume then finishes.
     */
    private boolean cameBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);

        SurfaceView preview = (SurfaceView) findViewById(R.id.barcode_preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() opens the first back-facing camera.
        camera = Camera.open();

        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is used only when it was requested and the camera supports it;
        // otherwise the camera keeps its default mode.
        if (getIntent().getBooleanExtra(AutoFocus, false) && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // When requested and supported, the torch stays lit for the whole preview.
        if (getIntent().getBooleanExtra(UseFlash, false) && flashModes != null
                && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        // All parameter changes take effect in this one call, before the preview starts.
        camera.setParameters(parameters);

        // The screen is held in portrait (manifest), the back camera's picture is turned by 90°.
        camera.setDisplayOrientation(90);
        try {
            // If the preview cannot attach to the surface, the screen closes, and surfaceDestroyed
            // releases the camera.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            finish();
            return;
        }
        // Every preview frame goes to onPreviewFrame until surfaceDestroyed clears the callback.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulled, so a second call does nothing.
            camera = null;
        }
    }

    /**
     * A preview frame in the camera's default format NV21: its first width×height bytes are the
     * luminance that zxing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames still arriving after the hit are dropped without decoding.
        if (codeFound) {
            return;
        }
        // The size is read from the current parameters, and the crop 0, 0, width, height covers
        // the whole frame; false means not mirrored. For a 640×480 preview, the first 307200 bytes
        // are read.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // Throws a ReaderException when the frame holds no code or the code cannot be read;
            // the catch treats both as no code.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before handleCode, so that no later frame is decoded, whatever handleCode
            // starts.
            codeFound = true;
            handleCode(result.getText());
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Runs after both a hit and a miss.
            reader.reset();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the stopped screen comes back; the flag is true only when a
        // code was handled, since contentProcessing is set nowhere else.
        cameBack = contentProcessing != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the camera of a photo e-mail content; its helper then starts the mail
        if (requestCode == CameraIntentHelper.REQUEST_CODE && resultCode == RESULT_OK) {
            contentProcessing.mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // after a result, which comes before onResume
        if (cameBack) {
            finish();
        }
    }

    private void handleCode(String text) {
        // A new processing bound to this activity, so the content's dialogs and camera run on this
        // screen.
        contentProcessing = new StandardContentProcessing(this);
        // The text goes along with the source tag "app:qrcode"; false means it was not handled as
        // a content link.
        boolean handled = A2MContentLib.instance().getContentHandlerManager()
                .handleUrlContent(text, "app:qrcode", contentProcessing);
        if (!handled) {
            // This screen closes, so the messages are toasts rather than dialogs.
            if (!A2MArLib.instance().isOnline()) {
                Toast.makeText(this, R.string.no_internet_text, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Any other text is opened as a URI. With no app to view it,
                    // ActivityNotFoundException leads to the malformed link toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.event_popup_malformed_url_message, Toast.LENGTH_LONG).show();
                }
            }
            // Closes at once in every unhandled case, even when opening the link failed; a handled
            // content keeps the screen open.
            finish();
        }
    }
}
