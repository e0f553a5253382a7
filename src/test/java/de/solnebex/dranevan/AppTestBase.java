/*
 * Shared helpers for the screen tests. onboarded sets app and the onboarding preference before
 * each test. start builds an activity and idles it, and idle advances the main looper clock by 100
 * ms. await repeats idle until a condition holds or 20 s of wall time pass. awaitStarted,
 * grantRequestedPermissions and awaitCamera build on await to wait for what screens start or
 * request. texts and collect read the visible text of a view tree.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.dranevan.content.A2MContentLib;

/**
 * Helpers of the app's screen tests: the onboarding is done (EntryActivity would start it on every
 * start), activities are started as the app starts them, and the clock moves on while waiting, so
 * that animations and delayed posts finish.
 */
public abstract class AppTestBase extends StandInTest {

    /**
     * app is set by onboarded before each test, so the instance helpers that read it only work
     * inside tests.
     */
    protected Application app;

    @Before
    public void onboarded() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("onboarding_first_start", false).commit();
    }

    /**
     * Callers may pass a null intent, as the archive tests do.
     */
    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, 100 ms of animation time later. */
    protected static void idle() {
        // idleFor moves the looper clock 100 ms forward and runs everything due by then, so
        // animation time advances even when nothing is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Half a second of frames: what slides by dragging (a drawer) moves only when drawn. */
    protected static void frames(Activity activity) {
        // Drawing needs a canvas to draw into; five passes of 100 ms give the half second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            idle();
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Like waitFor, but the clock moves on, so animations and delayed posts run. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The timeout is wall time. The condition is checked before any idling, so a condition
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            // Each round moves the looper clock 100 ms but sleeps only 20 ms, giving background
            // threads time to post.
            Thread.sleep(20);
        }
    }

    protected Intent nextStarted() {
        // The returned intent is removed from the record, so the next call sees the following one;
        // the result is null when none remains.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next activity started and checks its class. */
    protected Intent awaitStarted(Class<?> activityClass) throws Exception {
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand out the intent. The first started intent of
        // any class is taken, so an unexpected one fails the check below rather than being
        // skipped.
        await(() -> (started[0] = nextStarted()) != null);
        assertEquals(activityClass.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    protected void grantArPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Fetches and stores a content, as its bookmark button does. */
    protected static void bookmark(String key) throws Exception {
        // The method is static and needs no activity, so contents can be stored before a screen
        // starts.
        A2MContentLib.instance().getContentHandlerManager().handleContent(Contents.request(key), "bookmark", "app:webview", null);
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed counts as none shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the visible text views under view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every visible TextView is collected, including empty ones and buttons, since Button
        // extends TextView.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Grants what the activity asked for last and hands the result to the activity, as the system does after its prompt. */
    protected void grantRequestedPermissions(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest[] request = new ShadowActivity.PermissionsRequest[1];
        // The grant is recorded in the shadow so later permission checks pass. The result is then
        // delivered directly, because no system prompt runs.
        await(() -> (request[0] = shadowOf(activity).getLastRequestedPermission()) != null);
        shadowOf(app).grantPermissions(request[0].requestedPermissions);
        int[] granted = new int[request[0].requestedPermissions.length];
        // Every requested permission is reported granted, one entry per name, so the two arrays
        // have the same length.
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request[0].requestCode, request[0].requestedPermissions, granted);
    }

    /** Waits for the camera of a photo e-mail content, started by the activity for result 11101. */
    protected static ShadowActivity.IntentForResult awaitCamera(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        // peek leaves the intent in place. The wait only ends when the next started-for-result
        // intent is the image capture; if another intent is ahead, await times out.
        await(() -> (camera[0] = shadowOf(activity).peekNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction()));
        assertEquals(11101, camera[0].requestCode);
        return camera[0];
    }
}
