/*
 * Robolectric tests of HAWebContentActivity opened with the web1 content. Each test either loads
 * the page and works its action bar, or simulates link taps by calling the screen's WebViewClient
 * directly and then idling. The outcome is read from the shadow WebView's last loaded URL, the
 * dialog shown, or the activity started next. The fields activity and webView always hold the
 * screen from the latest openWeb1 call, so a test that needs an earlier screen keeps it in a
 * local. Connectivity, storage and permission state are set through Robolectric shadows before the
 * step that depends on them.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.handler.WebContentWrapper;
import de.jdneuhaus.airhoists.R;

/**
 * The web screen as StandardContentProcessing opens a web content: its page, its bookmark button
 * and the links it takes over.
 */
public class WebScreenTest extends AppTestBase {

    private static final String PAGES = "http://127.0.0.1:" + PORT + "/files/pages/";

    private HAWebContentActivity activity;
    private WebView webView;

    /**
     * Replaces activity and webView with a new screen on every call; CALLED_BY_SCANNER is set to
     * false explicitly.
     */
    private void openWeb1() throws Exception {
        Intent intent = new Intent(app, HAWebContentActivity.class);
        intent.putExtra("EXTRA_CONTENT", new WebContentWrapper(Contents.request("web1")));
        intent.putExtra("CALLED_BY_SCANNER", false);
        activity = start(HAWebContentActivity.class, intent);
        webView = (WebView) activity.findViewById(R.id.acw_webview);
    }

    private boolean click(String url) {
        // A tap is simulated by asking the client whether it takes over the URL; true means the
        // screen handled the link itself instead of letting the WebView load it.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Lets whatever the client posted, such as a load or a screen start, run before the caller
        // checks the outcome.
        idle();
        return handled;
    }

    @Test
    public void showsThePageAndBookmarksIt() throws Exception {
        openWeb1();
        assertEquals(PAGES + "web.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Stand-in web page", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        View save = activity.findViewById(R.id.actionbar_save);
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        // A second save is prevented by disabling the button, and the content must now be found in
        // the content manager.
        assertFalse(save.isEnabled());
        assertNotNull(A2MContentLib.instance().getContentManager().getContent("web1"));
    }

    @Test
    public void takesOverContentLinksAndLegacyLinks() throws Exception {
        openWeb1();

        // a content by key: fetched, then shown in its dialog
        assertTrue(click(PAGES + "web.html?a2mcontent=%7B%22data%22%3A%7B%22key%22%3A%22tag1%22%7D%7D&a2mcommand=execute"));
        await(() -> shownDialog() instanceof AlertDialog && texts(shownDialog().getWindow().getDecorView()).contains("stand-in,test"));
        shownDialog().dismiss();

        // legacy links: a web link that needs this screen loads here, one that does not opens the other screen
        assertTrue(click(PAGES + "map.html?a2mtype=LinkPrint"));
        assertEquals(PAGES + "map.html?a2mtype=LinkPrint", shadowOf(webView).getLastLoadedUrl());
        // The same link with a2mha=false is not loaded here; WebContentActivity is started
        // instead.
        assertTrue(click(PAGES + "map.html?a2mtype=LinkPrint&a2mha=false"));
        awaitStarted(WebContentActivity.class);
        // A DocumentPrint link goes to RemotePDFActivity.
        assertTrue(click(PAGES + "doc.pdf?a2mtype=DocumentPrint"));
        awaitStarted(RemotePDFActivity.class);

        // any other link loads in place; offline, the screen tells so instead
        assertTrue(click(PAGES + "web.html#top"));
        assertEquals(PAGES + "web.html#top", shadowOf(webView).getLastLoadedUrl());
        // With no active network info, the ConnectivityManager reports the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The tap is still taken over (true), but the page must not change, as the last check
        // below shows.
        assertTrue(click(PAGES + "web.html#end"));
        assertTrue(texts(shownDialog().getWindow().getDecorView()).containsAll(Arrays.asList("No internet", "There is no internet connection.")));
        // in the screen's window: a device refuses a dialog without the activity's window token
        assertNotNull(shownDialog().getWindow().getAttributes().token);
        // Being present is not enough: the token must be the one of this activity's own window.
        assertSame(activity.getWindow().getAttributes().token, shownDialog().getWindow().getAttributes().token);
        assertEquals(PAGES + "web.html#top", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPhotoMailLinkAsksForTheCameraAndMailsThePhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openWeb1();
        assertTrue(click(PAGES + "web.html?a2mcontent=%7B%22data%22%3A%7B%22key%22%3A%22emailphoto1%22%7D%7D&a2mcommand=execute"));
        // The photo link first asks for permissions; granting them lets the camera start for a
        // result.
        grantRequestedPermissions(activity);
        ShadowActivity.IntentForResult camera = awaitCamera(activity);
        // An empty result intent is enough, because the photo's location is the EXTRA_OUTPUT the
        // screen gave the camera, and that must come back as the mail's EXTRA_STREAM.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), nextStarted().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void scrollingDownHidesTheNavigationBar() throws Exception {
        openWeb1();
        // Scrolls 300 px down, then lets three frames pass so the screen gets to react to the
        // scroll before the bar is checked.
        webView.scrollTo(0, 300);
        for (int i = 0; i < 3; i++) {
            frames(activity);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.nav).getVisibility());
    }

    @Test
    public void aRecreatedScreenLeavesOnBack() throws Exception {
        Intent intent = new Intent(app, HAWebContentActivity.class).putExtra("EXTRA_CONTENT", new WebContentWrapper(Contents.request("web1")));
        // recreate() destroys this instance and builds a new one from its saved state, as after a
        // configuration change; get() then returns the new instance.
        ActivityController<HAWebContentActivity> controller = Robolectric.buildActivity(HAWebContentActivity.class, intent).setup().recreate();
        controller.get().onBackPressed();
        // Back must finish the recreated instance.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void eachScreenLoadsItsLinksInItsOwnPage() throws Exception {
        openWeb1();
        // openWeb1 overwrites webView, so the first screen's view is kept here.
        WebView first = webView;
        openWeb1();
        // The link is tapped in the first screen after a second screen exists; it must load there
        // and leave the second screen's page as it was.
        assertTrue(shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, PAGES + "map.html?a2mtype=LinkPrint"));
        idle();
        assertEquals(PAGES + "map.html?a2mtype=LinkPrint", shadowOf(first).getLastLoadedUrl());
        assertEquals(PAGES + "web.html", shadowOf(webView).getLastLoadedUrl());
    }
}
