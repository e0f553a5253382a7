/*
 * Each time the fragment resumes it builds a new ArchiveRVAdapter over all content keys from the
 * content manager, sorts it, sets it on the list and reapplies the search text and favourite flag
 * kept here. The search view and the favourite toggle are wired in from outside; they only store
 * their value and call refilter, which pushes both into the current adapter and reruns its filter.
 * A swipe in either direction marks the rows removed, deletes their content and refilters. Camera
 * results and saved state are passed on to the StandardContentProcessing that runs the contents.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.IContentManager;
import de.solnebex.dranevan.utils.SwipeableRecyclerViewTouchListener;
import de.jdneuhaus.airhoists.R;

/**
 * One tab of the archive screen: the stored contents, sorted by date or by title as the argument
 * EXTRA_IS_ALPHASORTED says, filtered by the search text and the favourite flag. A tap runs the
 * content, a swipe deletes it.
 */
public class ArchiveScreenFragment extends Fragment {

    /**
     * Read in onResume: true sorts by title, while false or an absent argument sorts by date.
     */
    public static final String EXTRA_IS_ALPHASORTED = "EXTRA_IS_ALPHASORTED";

    private IContentManager contentManager = null;
    /**
     * Created in onCreate with the hosting activity and handed to every adapter; it also holds the
     * camera helper used by photo e-mail contents.
     */
    private StandardContentProcessing contentProcessing = null;

    /**
     * Null until onCreateView, and onResume and refilter do nothing while it is null.
     */
    private RecyclerView rv = null;

    /** Kept here, so a new adapter and a flag set before the view exists get them too. */
    private String searchString = null;
    private boolean favouriteFilterActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentManager = A2MContentLib.instance().getContentManager();
        contentProcessing = new StandardContentProcessing(getActivity());

        // Restored only after contentProcessing exists, because onRestoreInstanceState forwards to
        // it.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archive_screen, container, false);

        rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Every row can be swiped, and both directions delete the same way.
        rv.addOnItemTouchListener(new SwipeableRecyclerViewTouchListener(rv,
                new SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipe(int position) {
                        return true;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        deleteArchives(reverseSortedPositions);
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        deleteArchives(reverseSortedPositions);
                    }
                }));

        return view;
    }

    /**
     * Builds the list anew from the stored contents, so contents added or removed meanwhile show.
     * Also called by ArchiveScreenActivity when this fragment's tab is selected.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (rv == null) {
            return;
        }

        // A fresh adapter on each resume picks up contents stored or deleted elsewhere. The old
        // adapter and its filter settings are dropped, which is why the search text and the flag
        // live in this fragment.
        ArchiveRVAdapter adapter = new ArchiveRVAdapter(contentManager.getAllContentKeys(), contentProcessing, getActivity());
        // Sorted before any filter runs, while the shown list and the unfiltered one are the same.
        if (getArguments().getBoolean(EXTRA_IS_ALPHASORTED)) {
            adapter.sortDataByAlpha();
        } else {
            adapter.sortDataByDatum();
        }
        rv.setAdapter(adapter);
        // Applies the stored search text and flag to the new adapter; without this call, a
        // returning tab would show the full list despite its search text.
        refilter();
    }

    /**
     * A null search view is ignored.
     */
    public void setSearchView(final SearchView searchView) {
        if (searchView == null) {
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // hides the keyboard; the list is filtered as the text changes
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query is stored as null, so clearing the text shows every row and a
                // later setSearchView leaves the view closed.
                searchString = (newText == null || newText.isEmpty()) ? null : newText;
                refilter();
                return true;
            }
        });
        // A new search view (the menu is rebuilt on every tab change) shows this tab's search.
        if (searchString != null) {
            searchView.setIconified(false);
            // The false argument fills in the text without submitting it.
            searchView.setQuery(searchString, false);
        }
    }

    public void toggleFavouriteFilter(boolean active) {
        // Stored even before the view exists; refilter then does nothing, and onResume applies the
        // flag later.
        favouriteFilterActive = active;
        refilter();
    }

    private void refilter() {
        // Does nothing before onCreateView, or before onResume has set an adapter.
        if (rv != null && rv.getAdapter() != null) {
            ArchiveRVAdapter adapter = (ArchiveRVAdapter) rv.getAdapter();
            adapter.searchString = searchString;
            adapter.isFavouriteFilterActive = favouriteFilterActive;
            // The criteria reach the adapter through its fields, which must be set before filter
            // runs; the string passed to filter is empty.
            adapter.getAllFilters().filter("");
        }
    }

    /**
     * The positions come from the swipe listener and index the adapter's getAdapterArchives list.
     */
    private void deleteArchives(int[] reverseSortedPositions) {
        ArchiveRVAdapter adapter = (ArchiveRVAdapter) rv.getAdapter();
        for (int position : reverseSortedPositions) {
            Archive archive = adapter.getAdapterArchives().get(position);
            // The row is marked first, then its content is deleted from storage by its key; the
            // row stays in the list until the filter reruns below.
            archive.setRemoved();
            contentManager.deleteContent(archive.getArchiveContentKey());
        }
        // The filter drops the removed rows from the list.
        adapter.getAllFilters().filter("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the photo of a photo e-mail content
        if (requestCode == CameraIntentHelper.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only an OK camera result is forwarded, to the camera helper held by
            // contentProcessing.
            contentProcessing.mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets contentProcessing keep its state across recreation; onCreate hands the state back
        // to the new instance.
        contentProcessing.onSaveInstanceState(outState);
    }

    /**
     * Called from onCreate only when a saved state exists, after contentProcessing has been
     * created.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        contentProcessing.onRestoreInstanceState(savedInstanceState);
    }
}
