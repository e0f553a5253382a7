package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import de.dranevan.content.handler.WebContentWrapper;
import de.jdneuhaus.airhoists.R;

/**
 * The main shell: the start from the launcher, the drawer's entries, the URL hosts and the home
 * screen's buttons.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * Base URL of the drawer's web pages; each page is PAGES plus a name plus .html followed by a
     * query.
     */
    private static final String PAGES = "http://127.0.0.1:" + PORT + "/web/stubcustomer/";

    private Fragment shownFragment(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Only works while the shown fragment contains an acw_webview; for any other fragment the
     * lookup yields null.
     */
    private String shownPage(MainActivity activity) {
        return shadowOf((WebView) shownFragment(activity).getView().findViewById(R.id.acw_webview)).getLastLoadedUrl();
    }

    @Test
    public void launcherStartsTheHomeScreenWithTheDrawerAndOnTheFirstStartTheOnboarding() throws Exception {
        // Clearing the default preferences makes this count as the first start, which is what
        // brings up the onboarding screen awaited below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EntryActivity.class.getName(), launcher.getComponent().getClassName());
        EntryActivity activity = start(EntryActivity.class, launcher);

        assertTrue(shownFragment(activity) instanceof StartScreenBottomNavigationFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBarImage).getVisibility());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Ten entries, with the first checked: the home screen is the selected entry at start.
        assertEquals(10, drawer.getCount());
        assertEquals(0, drawer.getCheckedItemPosition());
        // The onboarding is started while the home fragment is already in place.
        awaitStarted(OnBoardingEntryActivity.class);

        // the toolbar's home button opens the drawer and closes it again
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        View home = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is an ImageButton without an id; the loop keeps the
            // last such child.
            if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).getId() == View.NO_ID) {
                home = toolbar.getChildAt(i);
            }
        }
        home.performClick();
        // Lets the drawer's animation run before its state is read.
        frames(activity);
        assertTrue(activity.mNavigationDrawerFragment.isDrawerOpen());
        home.performClick();
        frames(activity);
        assertFalse(activity.mNavigationDrawerFragment.isDrawerOpen());
    }

    @Test
    public void eachDrawerEntryOpensItsScreenOrPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        EntryActivity activity = start(EntryActivity.class, new Intent(app, EntryActivity.class));
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        TextView title = (TextView) activity.findViewById(R.id.title_text);
        // Both arrays are indexed by drawer position: pages holds the page name for entries that
        // show a web page and null for screens, and titles holds the expected title text or null
        // where it is not checked.
        String[] pages = {null, null, "howto", "feedback", null, "aboutus", "terms", "impressum", "vr", null};
        String[] titles = {null, null, "How to", "Feedback", "Settings", "About us", "Terms of use", "Imprint", "Virtual Reality", null};

        // Walks from the last entry down so the loop ends on position 0, the home screen, before
        // the drawer is checked to be closed.
        for (int position = 9; position >= 0; position--) {
            // The id passed equals the position; the view is null because only the list's item
            // click handling is exercised.
            drawer.performItemClick(null, position, position);
            idle();
            if (position == 0) {
                assertTrue(shownFragment(activity) instanceof StartScreenBottomNavigationFragment);
            } else if (position == 1) {
                awaitStarted(ArchiveScreenActivity.class);
            } else if (position == 4) {
                assertTrue(shownFragment(activity) instanceof SettingsFragment);
            } else if (position == 9) {
                Intent scanner = awaitStarted(BarcodeCaptureActivity.class);
                // The defaults passed here are the opposite of the expected values, so a missing
                // extra fails the check.
                assertTrue(scanner.getBooleanExtra("AutoFocus", false));
                assertFalse(scanner.getBooleanExtra("UseFlash", true));
            } else {
                // For example, position 2 must load a URL starting with PAGES + "howto.html?".
                assertTrue(shownPage(activity).startsWith(PAGES + pages[position] + ".html?"));
            }
            if (titles[position] != null) {
                assertEquals(titles[position], title.getText().toString());
                assertEquals(View.VISIBLE, title.getVisibility());
            }
        }
        assertFalse(activity.mNavigationDrawerFragment.isDrawerOpen());
    }

    @Test
    public void eachUrlHostStartsItsJob() throws Exception {
        Intent catalogs = new Intent(Intent.ACTION_VIEW, Uri.parse("dranevan://cataloglist"));
        // Proves the manifest routes the cataloglist host to EntryActivity before the test starts
        // it directly.
        assertEquals(EntryActivity.class.getName(), app.getPackageManager().resolveActivity(catalogs, 0).activityInfo.name);
        start(EntryActivity.class, catalogs);
        awaitStarted(CatalogListActivity.class);

        // The catalogKey and key query parameters are passed on unchanged as the AR screen's
        // catalog and package extras.
        start(EntryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dranevan://arscreen?catalogKey=catalog2&key=mc.pkg3")));
        Intent ar = awaitStarted(EvvivoARScreenActivity.class);
        assertEquals("catalog2", ar.getStringExtra(EvvivoARScreenActivity.EXTRA_CATALOG_KEY));
        assertEquals("mc.pkg3", ar.getStringExtra(EvvivoARScreenActivity.EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD));

        // a content by its key alone is fetched and run
        start(EntryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dranevan://content?key=web1")));
        Intent web = awaitStarted(HAWebContentActivity.class);
        // The key alone is enough: the fetched content arrives as a WebContentWrapper with the
        // same key.
        assertEquals("web1", ((WebContentWrapper) web.getSerializableExtra("EXTRA_CONTENT")).getContentKey());
    }

    @Test
    public void homeScreenButtonsOpenTheirScreens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        EntryActivity activity = start(EntryActivity.class, new Intent(app, EntryActivity.class));
        View home = shownFragment(activity).getView();

        home.findViewById(R.id.control_1).performClick();
        awaitStarted(ContentPackageListActivity.class);

        home.findViewById(R.id.control_2).performClick();
        Intent vr = awaitStarted(HAWebContentActivity.class);
        // Unlike the drawer's vr entry, control_2 opens the VR page as a separate web screen
        // instead of in the container.
        assertEquals("Virtual reality", vr.getStringExtra(WebContentActivity.EXTRA_TITLE));
        assertTrue(((WebContentWrapper) vr.getSerializableExtra("EXTRA_CONTENT")).getUrl().startsWith(PAGES + "vr.html?"));

        home.findViewById(R.id.control_3).performClick();
        awaitStarted(ArchiveScreenActivity.class);

        home.findViewById(R.id.control_6).performClick();
        awaitStarted(BarcodeCaptureActivity.class);

        // the sheet with the buttons opens and closes by its chevron
        BottomSheetBehavior sheet = BottomSheetBehavior.from(home.findViewById(R.id.linear_layout_bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        home.findViewById(R.id.bnb_chevron_panel).performClick();
        // The sheet animates between states, so its state is polled until it settles.
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        home.findViewById(R.id.bnb_chevron_panel).performClick();
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);

        // the newsletter button shows the feedback page in the container
        home.findViewById(R.id.control_5).performClick();
        idle();
        assertTrue(shownPage(activity).startsWith(PAGES + "feedback.html?"));
        assertEquals("Feedback", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // The newsletter button keeps everything inside the activity: no further activity is
        // started.
        assertNull(nextStarted());
    }

    @Test
    public void backFromADrawerPageReturnsHomeAndTheNewsButtonShowsTheNewsPage() throws Exception {
        EntryActivity activity = start(EntryActivity.class, new Intent(app, EntryActivity.class));
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 4, 4);
        idle();
        assertTrue(shownFragment(activity) instanceof SettingsFragment);

        // Back from a drawer page returns to the home fragment instead of finishing the activity.
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment(activity) instanceof StartScreenBottomNavigationFragment);
        assertFalse(activity.isFinishing());

        TextView news = (TextView) shownFragment(activity).getView().findViewById(R.id.control_4);
        news.performClick();
        idle();
        // URL_NEWS_LANDINGPAGE already has a query, so added parameters follow an &.
        assertTrue(shownPage(activity).startsWith(StartScreenBottomNavigationFragment.URL_NEWS_LANDINGPAGE + "&"));
        // The title bar shows the tapped button's own text.
        assertEquals(news.getText().toString(), ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void aPhotoMailLinkOnADrawerPageMailsThePhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EntryActivity activity = start(EntryActivity.class, new Intent(app, EntryActivity.class));
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 2, 2);
        idle();
        WebView page = (WebView) shownFragment(activity).getView().findViewById(R.id.acw_webview);
        // A true return shows that the page's WebViewClient takes the content link itself instead
        // of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                PAGES + "howto.html?a2mcontent=%7B%22data%22%3A%7B%22key%22%3A%22emailphoto1%22%7D%7D&a2mcommand=execute"));
        // The photo mail asks the camera first; the result carries no data because the photo goes
        // to the EXTRA_OUTPUT Uri.
        ShadowActivity.IntentForResult camera = awaitCamera(activity);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), nextStarted().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeScreenListsTheStoredContentsAndAPhotoMailFromACardReachesTheMailApp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two stored contents become the two cards awaited below.
        bookmark("tag1");
        bookmark("emailphoto1");
        // Built through a controller so the activity can be recreated later in the test.
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class,
                new Intent(app, EntryActivity.class)).setup();
        idle();
        RecyclerView cards = (RecyclerView) shownFragment(controller.get()).getView().findViewById(R.id.rv);
        await(() -> cards.getChildCount() == 2);

        View photoMailCard = null;
        // Cards are found by their text, not their position: both bookmarks may fall in the same
        // timestamp second, so their order is not fixed.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (texts(cards.getChildAt(i)).contains("Photo e-mail")) {
                photoMailCard = cards.getChildAt(i);
            }
        }
        photoMailCard.findViewById(R.id.content_clickable_area).performClick();
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        // peek leaves the request queued; the wait goes on until the next request is the image
        // capture.
        await(() -> (camera[0] = shadowOf(controller.get()).peekNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction()));

        // the screen is made anew while the camera is open: its state comes back with it
        controller.recreate();
        idle();
        // The result reaches the new instance, so the mail can only carry the photo Uri if the
        // pending capture survived the recreation in saved state.
        shadowOf(controller.get()).receiveResult(camera[0].intent, Activity.RESULT_OK, new Intent());
        Intent mail = nextStarted();
        assertTrue(mail.getData().toString().startsWith("mailto:"));
        assertEquals(camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeScreenListsTheNewestContentFirstAndBlursItsBackgroundOnce() throws Exception {
        bookmark("web1");
        Thread.sleep(1100); // timestamps are seconds
        bookmark("tag1");
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class,
                new Intent(app, EntryActivity.class)).setup();
        idle();
        View home = shownFragment(controller.get()).getView();
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.rv);
        // Newest first: tag1, stored over a second after web1, must head the list under its title
        // Tags.
        assertEquals("Tags", ((ArchiveRVAdapter) cards.getAdapter()).getAdapterArchives().get(0).getArchiveTitle());
        ImageView background = (ImageView) home.findViewById(R.id.ass_background);
        // Width of the background's blurred bitmap before a pause and resume; the test counts an
        // equal width afterwards as the sign that the background was not blurred again.
        int width = ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth();
        controller.pause().resume();
        idle();
        assertEquals(width, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }
}
