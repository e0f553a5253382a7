/*
 * Tests of the archive screen. openArchive stores three contents through bookmark, the last after
 * a pause so it is the newest, then starts the screen. list finds the RecyclerView of the selected
 * tab's fragment. titles reads the adapter's whole list, while firstRowTitle reads the first row
 * laid out. awaitTitles polls until the adapter holds exactly the given titles in order. The tests
 * drive tabs, search, the favourite button, taps and a drag through real views.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.dranevan.content.A2MContentLib;
import de.jdneuhaus.airhoists.R;

/**
 * The archive screen: two tabs of the stored contents, by date and by title, with search,
 * favourite filter, a tap that runs a content and a swipe that deletes it.
 */
public class ArchiveScreenTest extends AppTestBase {

    private ArchiveScreenActivity activity;

    /** Three stored contents, "Web page" the newest; the archive screen on its first tab. */
    private void openArchive() throws Exception {
        bookmark("tag1");
        bookmark("call1");
        // Waiting more than a full second puts web1 in a later second than the other two, which
        // may share one.
        Thread.sleep(1100); // timestamps are seconds
        bookmark("web1");
        activity = start(ArchiveScreenActivity.class, null);
    }

    private RecyclerView list() {
        int page = ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition();
        // The fragment list index is taken to equal the tab position, and each fragment's root
        // view is its RecyclerView.
        return (RecyclerView) ((ArchiveScreenFragment) activity.getSupportFragmentManager().getFragments().get(page)).getView();
    }

    /** The titles of the list's rows (not all of them fit on the screen). */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The adapter may still be null before the fragment sets it; then the list is empty and
        // await keeps polling.
        if (list().getAdapter() != null) {
            for (Archive archive : ((ArchiveRVAdapter) list().getAdapter()).getAdapterArchives()) {
                titles.add(archive.getArchiveTitle());
            }
        }
        return titles;
    }

    private String firstRowTitle() {
        View row = list().getChildAt(0);
        // The result is null until a row has been laid out.
        return row == null ? null : ((TextView) row.findViewById(R.id.archive_title_view)).getText().toString();
    }

    private void awaitTitles(String... titles) throws Exception {
        // List equality needs the same size and order, so a list in the wrong order keeps the wait
        // going.
        await(() -> titles().equals(Arrays.asList(titles)));
    }

    @Test
    public void listsByDateAndByTitleAndSearches() throws Exception {
        openArchive();
        assertEquals("Archive", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // The first wait checks the data order, newest first; the second checks that the displayed
        // row has caught up.
        await(() -> titles().size() == 3 && titles().get(0).equals("Web page"));
        await(() -> "Web page".equals(firstRowTitle()));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The second tab sorts by title.
        awaitTitles("Call", "Tags", "Web page");
        await(() -> "Call".equals(firstRowTitle()));

        // "a" occurs in all three titles. "ag" matches Tags and Web page (in "page") but not Call.
        activity.getSearchView().setQuery("a", false);
        awaitTitles("Call", "Tags", "Web page");
        activity.getSearchView().setQuery("ag", false);
        awaitTitles("Tags", "Web page");
        // An empty query restores the full list.
        activity.getSearchView().setQuery("", false);
        awaitTitles("Call", "Tags", "Web page");
    }

    @Test
    public void favouriteFilterShowsTheMarkedContents() throws Exception {
        openArchive();
        await(() -> titles().size() == 3);
        list().getChildAt(0).findViewById(R.id.card_fav_imagebutton).performClick();
        // Row 0 is the newest, Web page, so its favourite button marks web1.
        assertTrue(A2MContentLib.instance().getContentManager().isContentMarkedAsFavorite("web1"));

        activity.findViewById(R.id.button_menu_archive_fav).performClick();
        awaitTitles("Web page");
        // A second click turns the filter off again.
        activity.findViewById(R.id.button_menu_archive_fav).performClick();
        await(() -> titles().size() == 3);
    }

    @Test
    public void tapRunsTheContentAndSwipeDeletesIt() throws Exception {
        openArchive();
        await(() -> titles().size() == 3);
        list().getChildAt(0).findViewById(R.id.content_clickable_area).performClick();
        awaitStarted(HAWebContentActivity.class);

        View row = list().getChildAt(0);
        // The touch sits at the vertical middle of the first row. It goes down at x 10, moves in
        // 50-pixel steps from 60 to 310, each timed x ms after the start, and lifts at 400 ms: a
        // 300-pixel swipe to the right.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 60; x <= 310; x += 50) {
            list().dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, 310, y, 0));
        await(() -> titles().size() == 2);
        assertFalse(titles().contains("Web page"));
        // The key order of the store is not fixed, so a sorted copy is compared; web1 is gone from
        // storage as well as from the list.
        assertEquals(Arrays.asList("call1", "tag1"), sorted(A2MContentLib.instance().getContentManager().getAllContentKeys()));
    }

    @Test
    public void aPhotoMailCardAsksForTheCameraAndMailsThePhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bookmark("emailphoto1");
        activity = start(ArchiveScreenActivity.class, null);
        // The single stored content gives exactly one row.
        await(() -> list().getChildCount() == 1);
        list().getChildAt(0).findViewById(R.id.content_clickable_area).performClick();
        grantRequestedPermissions(activity);
        ShadowActivity.IntentForResult camera = awaitCamera(activity);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Intent mail = nextStarted();
        assertEquals("mailto:photo%40example.com?subject=My%20photo&body=See%20the%20photo", String.valueOf(mail.getData()));
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aRecreatedScreenFiltersAndSearchesItsShownList() throws Exception {
        bookmark("tag1");
        bookmark("web1");
        A2MContentLib.instance().getContentManager().markContentAsFavorite("web1", true);
        // recreate destroys and rebuilds the activity, so search and filter are checked on the new
        // instance's list.
        activity = Robolectric.buildActivity(ArchiveScreenActivity.class).setup().recreate().get();
        idle();
        await(() -> titles().size() == 2);
        activity.getSearchView().setQuery("tag", false);
        awaitTitles("Tags");
        activity.getSearchView().setQuery("", false);
        activity.findViewById(R.id.button_menu_archive_fav).performClick();
        // With the search cleared, the filter leaves only web1, marked as favourite above.
        awaitTitles("Web page");
    }

    private static List<String> sorted(List<String> keys) {
        // The list is copied so the library's own list is never sorted in place.
        List<String> copy = new ArrayList<>(keys);
        java.util.Collections.sort(copy);
        return copy;
    }
}
