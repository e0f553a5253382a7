package de.dranevan.ar.evvivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvivo.architect.ArchitectView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.AudioPlayerManager;
import de.dranevan.ar.IArCallback;
import de.dranevan.ar.IArListener;
import de.dranevan.ar.IContentPackageManager;
import de.dranevan.ar.IUpdateListener;
import de.dranevan.ar.WebAppStorageInterface;
import de.dranevan.ar.WebAppUserSettingsInterface;
import de.solnebex.dranevan.StandInTest;

public class EvvivoARFragmentTest extends StandInTest {

    /** The AR fragment with the listener below, its own package key and an ArchitectView as its whole layout. */
    public static class ArFragment extends EvvivoARFragment {
        /**
         * Set by show before the fragment is attached: the listener that records calls, the
         * callback it captures, and the package key.
         */
        IArListener listener;
        IArCallback callback;
        String key;
        final List<ArResponse> loads = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The ArchitectView is the whole layout, with id 1, which is what getArchitectViewId
            // answers.
            View view = new ArchitectView(getActivity());
            view.setId(1);
            return view;
        }

        @Override protected IArListener getArListener() { return listener; }
        @Override protected String getContentPackageKey() { return key; }
        @Override public int getArchitectViewId() { return 1; }
        @Override public int getContentViewId() { return 0; }
    }

    /** Downloads a package's metadata and binary. */
    private static void download(String key) throws Exception {
        final List<ArResponse> updates = new ArrayList<>();
        IUpdateListener updateListener = new IUpdateListener() {
            @Override public void onProgressUpdate(Integer current, Integer total) {}
            @Override public void onFinishUpdate(ArResponse response, boolean changed) { updates.add(response); }
        };
        IContentPackageManager manager = A2MArLib.instance().getContentPackageManager();
        manager.updateContentPackage(key, updateListener);
        // Metadata must be stored before the binary is requested, so each step waits for its own
        // finish call, counted by the list size.
        waitFor(() -> updates.size() == 1);
        manager.updateContentPackageBinary(key, updateListener);
        waitFor(() -> updates.size() == 2);
    }

    /** Shows the fragment in an activity, with a listener that keeps its callback and load results. */
    private ArFragment show(String key) {
        ArFragment fragment = new ArFragment();
        fragment.key = key;
        // A dynamic proxy implements IArListener. It records results from
        // onFinishLoadContentPackage and the IArCallback passed to onArStarting, and ignores every
        // other method.
        fragment.listener = (IArListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IArListener.class}, (proxy, method, args) -> {
            if (method.getName().equals("onFinishLoadContentPackage")) {
                fragment.loads.add((ArResponse) args[0]);
            } else if (method.getName().equals("onArStarting")) {
                fragment.callback = (IArCallback) args[0];
            }
            // Methods returning boolean answer false; all others get null.
            return method.getReturnType() == boolean.class ? false : null;
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view and web view exist when show
        // returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void click(WebView webView, String link) {
        // The fragment handles world links in its WebViewClient, so the link is passed straight to
        // shouldOverrideUrlLoading with the architectsdk scheme.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "architectsdk://" + link);
    }

    @Test
    public void loadContentPackageLinkDownloadsAndLoadsTheWorldAlsoWhenItsBinaryIsCurrent() throws Exception {
        // Only mc.pkg1 is downloaded, so the link to mc.pkg2 must fetch that binary before loading
        // it.
        download("mc.pkg1");
        ArFragment fragment = show(null);
        List<ArResponse> loads = fragment.loads;
        WebView webView = fragment.getArchitectWebView();
        // Runs the web view's page-load callbacks so the fragment treats the world's page as
        // loaded before packages are loaded into it.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();

        fragment.loadContentPackage("mc.pkg1");
        waitFor(() -> loads.size() == 1);
        // a link to a package the server doesn't have fails, and later links still load
        click(webView, "appear://loadContentPackage?key=mc.nothere");
        // Waits for the AR state to return to READY after the failed link before clicking the next
        // one.
        waitFor(() -> fragment.callback.getArState() == IArCallback.State.READY);
        // world one links package two, whose binary is downloaded first
        click(webView, "appear://loadContentPackage?key=mc.pkg2");
        waitFor(() -> loads.size() == 2);
        assertEquals("mc.pkg2", fragment.getCurrentContentPackage().getContentPackageKey());
        // world two links package one back, whose binary is current
        click(webView, "appear://loadContentPackage?key=mc.pkg1");
        waitFor(() -> loads.size() == 3);
        assertEquals("mc.pkg1", fragment.getCurrentContentPackage().getContentPackageKey());
        // The third load reloads mc.pkg1, whose binary is current, and must still report OK.
        assertEquals(ArResponse.Code.OK, loads.get(2).getCode());
    }

    @Test
    public void theOwnPackagesWorldPlaysItsSoundToTheEndAndVibratesWithASpacedPattern() throws Exception {
        // Every media source reports a 1000 ms duration, so idling the main looper for 2 seconds
        // plays the sound to its end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        download("mc.pkg1");
        // no package has been loaded into the view: the world shown is the fragment's own
        ArFragment fragment = show("mc.pkg1");
        WebView webView = fragment.getArchitectWebView();

        click(webView, "appear://startSound?path=sounds/sound.wav");
        AudioPlayerManager player = AudioPlayerManager.getInstance(fragment.getActivity(), webView);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());

        // The pattern arrives percent-encoded as "0, 200" and must be parsed into the two-element
        // array despite the space.
        click(webView, "appear://vibrate?pattern=0,%20200");
        Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{0, 200}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void theWorldsBridgesGiveAllStoredItemsAndSettingKeysAsJson() throws Exception {
        WebView webView = show(null).getArchitectWebView();

        // The bridges are looked up under the JavaScript names the fragment registers on the web
        // view.
        WebAppStorageInterface storage = (WebAppStorageInterface) shadowOf(webView).getJavascriptInterface("a2mStorage");
        storage.setItem("colour", "red");
        assertEquals("{\"colour\":\"red\"}", storage.getAll());
        WebAppUserSettingsInterface settings = (WebAppUserSettingsInterface) shadowOf(webView).getJavascriptInterface("a2mUserSettings");
        settings.setKeyValue("colour", "red");
        // getAllKeys is only checked to contain the quoted key, so its other content and order are
        // left open.
        assertTrue(settings.getAllKeys().contains("\"colour\""));
    }
}
