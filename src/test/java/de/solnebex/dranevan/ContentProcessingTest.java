/*
 * Exercises StandardContentProcessing through the real entry point. run opens the app's content
 * URL for a key, and the tests wait for the resulting activity, intent or dialog and check what it
 * carries. awaitIntent and awaitDialog poll until the first result appears, so each run must be
 * followed by such a wait before the next run, or a later check may see an earlier content's
 * result. The last tests cover the failure paths: an unknown key, offline access to a stored web
 * content, and contents that show nothing.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import de.dranevan.content.handler.PositionContentWrapper;
import de.jdneuhaus.airhoists.R;

/**
 * A content of every type, given by its key alone as the app's content URL gives it, is fetched
 * and run through StandardContentProcessing into its screen, dialog or intent.
 */
public class ContentProcessingTest extends AppTestBase {

    /** Opens dranevan://content?key=key, as a link from outside the app does. */
    private EntryActivity run(String key) {
        return start(EntryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dranevan://content?key=" + key)));
    }

    /**
     * A one-element array carries the value out of the polling lambda, which may only capture
     * effectively final variables.
     */
    private Intent awaitIntent() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /**
     * ProgressDialog extends AlertDialog, so without the exclusion a wait for an AlertDialog would
     * stop at the loading dialog.
     */
    private Dialog awaitDialog(Class<?> dialogClass) throws Exception {
        await(() -> dialogClass.isInstance(shownDialog()) && !(shownDialog() instanceof android.app.ProgressDialog));
        return shownDialog();
    }

    @Test
    public void screenContentsOpenTheirScreens() throws Exception {
        // Each row pairs a content key with the activity it must open; map1 and cmdar1 also have
        // their extras checked below.
        Object[][] screens = {
                {"web1", HAWebContentActivity.class}, {"video1", VideoActivity.class},
                {"document1", RemotePDFActivity.class}, {"map1", HAWebContentActivity.class},
                {"cmdcatalog1", CatalogListActivity.class}, {"cmdar1", EvvivoARScreenActivity.class},
                {"vrimage1", VrPanoramaActivity.class}, {"vrvideo1", VrVideoActivity.class},
                {"vrpitch1", VrVideoPitchActivity.class}};
        for (Object[] screen : screens) {
            run((String) screen[0]);
            Intent intent = awaitStarted((Class<?>) screen[1]);
            if (screen[0].equals("map1")) {
                assertTrue(intent.getSerializableExtra("EXTRA_CONTENT") instanceof PositionContentWrapper);
            } else if (screen[0].equals("cmdar1")) {
                assertEquals("mc.pkg1", intent.getStringExtra(EvvivoARScreenActivity.EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD));
            }
        }
    }

    @Test
    public void shareMailAndCallContentsGoToOtherApps() throws Exception {
        run("share1");
        // The share content is wrapped in a chooser; the actual share intent sits in its
        // EXTRA_INTENT.
        Intent chooser = awaitIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the content's description, a blank line, then its URL.
        assertEquals("A stand-in page\n\nhttp://127.0.0.1:" + PORT + "/files/pages/web.html", share.getStringExtra(Intent.EXTRA_TEXT));

        run("email1");
        // Address, subject, cc, bcc and body all go into one percent-encoded mailto Uri, so @
        // becomes %40 and a space %20.
        assertEquals("mailto:info%40example.com?subject=Hello&cc=cc%40example.com&bcc=bcc%40example.com&body=Mail%20text",
                awaitIntent().getData().toString());

        run("call1");
        assertEquals(Uri.parse("tel:+4930123456"), awaitIntent().getData());
    }

    @Test
    public void audioCalendarTagAndCollectionContentsShowTheirDialogs() throws Exception {
        // Gives every data source a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare whatever the sound dialog sets.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        run("audio1");
        // Dismissed so it is no longer the shown dialog when the calendar's dialog is awaited.
        awaitDialog(SoundPlayerDialog.class).dismiss();

        run("calendar1");
        AlertDialog event = (AlertDialog) awaitDialog(AlertDialog.class);
        assertTrue(texts(event.getWindow().getDecorView()).contains("Stand-in event"));
        // The positive button turns the shown event into an ACTION_EDIT calendar intent carrying
        // its title and location.
        event.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent edit = awaitIntent();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("Stand-in event", edit.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Berlin", edit.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        run("tag1");
        // The tag dialog lists the wrapper's class name and the tags joined by a comma.
        assertTrue(texts(awaitDialog(AlertDialog.class).getWindow().getDecorView()).containsAll(Arrays.asList("TagContentWrapper", "stand-in,test")));
        // Dismissed so the collection wait below finds its own dialog.
        shownDialog().dismiss();

        run("collection1");
        ExpandableListView list = (ExpandableListView) awaitDialog(CollectionLayerDialog.class).findViewById(R.id.list_view);
        // The group count comes from the adapter, so it holds even before any row is laid out.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aNestedCollectionKeepsTheCollectionsOrder() throws Exception {
        run("collection2");
        ExpandableListView list = (ExpandableListView) awaitDialog(CollectionLayerDialog.class).findViewById(R.id.list_view);
        // Rows appear only after layout, hence the wait; the three groups keep the collection's
        // order, and the nested collection, group 1, holds two entries.
        await(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Call", "Collection", "Tags"), Arrays.asList(
                title(list.getChildAt(0)), title(list.getChildAt(1)), title(list.getChildAt(2))));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void photoMailContentTakesAPhotoAndMailsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EntryActivity activity = run("emailphoto1");
        ShadowActivity.IntentForResult camera = awaitCamera(activity);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Intent mail = awaitIntent();
        assertTrue(mail.getData().toString().startsWith("mailto:"));
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anUnknownKeyFailsWithAToastAndOfflineAStoredWebContentWithAnAlert() throws Exception {
        run("nosuchkey");
        // A key the server does not know ends in this toast rather than in a dialog or a started
        // activity.
        await(() -> "The connection failed.".equals(ShadowToast.getTextOfLatestToast()));

        bookmark("web1");
        // With no active network the app counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // its card in the archive
        ArchiveScreenActivity archive = start(ArchiveScreenActivity.class, null);
        // The archive's first fragment has a RecyclerView as its root view, one card per stored
        // content.
        RecyclerView list = (RecyclerView) archive.getSupportFragmentManager().getFragments().get(0).getView();
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.content_clickable_area).performClick();
        assertTrue(texts(awaitDialog(AlertDialog.class).getWindow().getDecorView()).containsAll(
                Arrays.asList("No internet", "There is no internet connection.")));
        // The alert takes the place of opening the page: nothing is started.
        assertNull(nextStarted());
    }

    @Test
    public void analyticsContentIsLoggedAndRecipeContentShowsNothing() throws Exception {
        // Line count before the run, so only a line logged after it can satisfy the wait.
        int lines = server.getLoggedLines().size();
        run("analytics1");
        await(() -> server.getLoggedLines().size() > lines
                && server.getLoggedLines().get(server.getLoggedLines().size() - 1).contains("analytics-content"));

        run("recipe1");
        // The wait passes as soon as no dialog is shown; the recipe must also start nothing.
        await(() -> shownDialog() == null);
        assertNull(nextStarted());
    }
}
