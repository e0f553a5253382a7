package de.solnebex.dranevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;

import de.dranevan.ar.AudioPlayerManager;
import de.dranevan.ar.ContentPackage;
import de.jdneuhaus.airhoists.R;

/**
 * The AR screen as MainActivity.startARScreen opens it: the package is downloaded behind its cover
 * and loaded into the AR view, whose world links run commands and contents.
 */
public class ArScreenTest extends AppTestBase {

    /**
     * activity, fragment and world are set by openPackage, which each test calls first.
     */
    private EvvivoARScreenActivity activity;
    private EvvivoARScreenFragment fragment;
    private WebView world;

    /** Opens the AR screen for a package and waits until its world is shown. */
    private void openPackage(String key) throws Exception {
        Intent intent = new Intent(app, EvvivoARScreenActivity.class);
        intent.putExtra("EXTRA_CATALOG_KEY", "catalog1");
        intent.putExtra("EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD", key);
        activity = Robolectric.buildActivity(EvvivoARScreenActivity.class, intent).setup().get();
        fragment = (EvvivoARScreenFragment) activity.getFragmentManager().findFragmentById(R.id.mainFragment);
        world = fragment.getArchitectWebView();
        // from now on Robolectric's web view reports each page it is given as loaded
        shadowOf(world).performSuccessfulPageLoadClientCallbacks();
        // awaitWorld only succeeds because loads are now reported; otherwise the finish-load call
        // would never be given to the view.
        awaitWorld(key);
    }

    /** The world of the package has been loaded, and the world is told so. */
    private void awaitWorld(String key) throws Exception {
        // The finish-load call is the last URL given to the web view. The private
        // getCurrentContentPackage is read by reflection so the key can be checked, which tells
        // packages apart after a switch.
        await(() -> shadowOf(world).getLastLoadedUrl().endsWith("('ON_FINISH_LOAD_CONTENTPACKAGE')"));
        ContentPackage shown = ReflectionHelpers.callInstanceMethod(fragment, "getCurrentContentPackage");
        assertEquals(key, shown.getContentPackageKey());
    }

    private void click(String link) {
        // The link is fed straight to the client, whose return value is ignored; idle then runs
        // what the handler posted.
        shadowOf(world).getWebViewClient().shouldOverrideUrlLoading(world, "architectsdk://" + link);
        idle();
    }

    @Test
    public void downloadsAndLoadsThePackageAndRunsTheWorldsContentLinks() throws Exception {
        openPackage("mc.pkg1");
        // The local server's address is percent-encoded below so it can sit inside the encoded
        // content.
        String base = "http://127.0.0.1:" + PORT;

        click("a2m://content?a2mcontent=%7B%22data%22%3A%7B%22key%22%3A%22arweb1%22%2C%22type%22%3A%22web%22%2C%22title%22%3A%22From-AR%22%2C%22meta%22%3A%7B%22url%22%3A%22"
                + base.replace(":", "%3A").replace("/", "%2F") + "%2Ffiles%2Fpages%2Fweb.html%22%7D%7D%7D&a2mcommand=execute");
        Intent web = awaitStarted(HAWebContentActivity.class);
        // A web screen started from the AR world carries CALLED_BY_SCANNER set to true.
        assertTrue(web.getBooleanExtra("CALLED_BY_SCANNER", false));

        click("a2m://content?a2mcontent=%7B%22data%22%3A%7B%22key%22%3A%22document1%22%7D%7D&a2mcommand=execute");
        awaitStarted(RemotePDFActivity.class);

        // a photo e-mail: this screen asks for the camera, then hands the camera's photo on to the mail
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click("a2m://content?a2mcontent=%7B%22data%22%3A%7B%22key%22%3A%22emailphoto1%22%7D%7D&a2mcommand=execute");
        // The photo content first asks for permissions, so they must be granted before the camera
        // intent appears.
        grantRequestedPermissions(activity);
        ShadowActivity.IntentForResult camera = awaitCamera(activity);
        // The camera result is an empty OK intent. The photo's location comes from the capture
        // intent's EXTRA_OUTPUT, which the mail must carry as EXTRA_STREAM.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Intent mail = nextStarted();
        assertEquals("mailto:photo%40example.com?subject=My%20photo&body=See%20the%20photo", mail.getData().toString());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.ar_archive).performClick();
        awaitStarted(ArchiveScreenActivity.class);
    }

    @Test
    public void worldCommandsLoadAnotherPackageVibratePlayASoundAndSaveAScreenshot() throws Exception {
        // Every data source reports 1000 ms length and no preparation delay, so the MediaPlayer
        // can prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        openPackage("mc.pkg1");

        click("appear://vibrate?pattern=0,200,100,200");
        // The pattern text 0,200,100,200 must reach the vibrator as the same four numbers, in
        // order.
        assertArrayEquals(new long[]{0, 200, 100, 200}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        click("appear://startSound?path=sounds/sound.wav");
        assertTrue(AudioPlayerManager.getInstance(activity, world).isPlaying());

        click("appear://loadContentPackage?key=mc.pkg2");
        // awaitWorld checks the current package key changed to mc.pkg2, not just that some world
        // finished loading.
        awaitWorld("mc.pkg2");

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        click("appear://saveScreenshot?mode=cam");
        File[] saved = pictures.listFiles();
        // Exactly one file is expected, so the pictures directory must start empty in this test.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    /** A command content of the world, as its links give it inline. */
    private void command(String function, String animation) throws Exception {
        // URLEncoder uses form encoding, so spaces become plus signs. function and animation are
        // spliced into the JSON unescaped, so they must not contain quotes.
        click("a2m://content?a2mcontent=" + URLEncoder.encode("{\"data\":{\"key\":\"anim\",\"type\":\"command\",\"meta\":{\"function\":\""
                + function + "\",\"animation\":\"" + animation + "\"}}}", "UTF-8") + "&a2mcommand=execute");
    }

    @Test
    public void torchButtonSwitchesOnAndOffAndTheWorldsDownloadOverlaysComeAndGo() throws Exception {
        // The flash feature is set before openPackage, so the screen finds a flash when it starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        openPackage("mc.pkg1");

        ToggleButton light = (ToggleButton) activity.findViewById(R.id.ar_light);
        light.performClick();
        assertTrue(light.isChecked());
        assertEquals("Light on", light.getText().toString());
        light.performClick();
        assertEquals("Light off", light.getText().toString());

        // download animations 2 (progress bar) and 3 (progress text) lay their overlay over the fragment's view
        ViewGroup root = (ViewGroup) fragment.getView();
        // Each animation is started and stopped in turn, so a removal failure shows up before the
        // next overlay is laid.
        for (String animation : new String[]{"2", "3"}) {
            command("startDownloadAnimation", animation);
            assertTrue(texts(root).contains("Loading…"));
            command("stopDownloadAnimation", "0");
            // findViewById returns null once the overlay's text view has left the fragment's view.
            assertNull(root.findViewById(R.id.acpd_text));
        }
    }
}
