/*
 * Drives the catalog list and the content package list against the served catalogs. It reads rows
 * back through the adapters and checks search, favourites and the intents that open the AR screen.
 * AppTestBase supplies the start, await and awaitStarted helpers. A package row's star writes into
 * the AR library's content package manager, and the favourites tab and later lists read it back
 * from there.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.dranevan.ar.A2MArLib;
import de.jdneuhaus.airhoists.R;

/**
 * The catalog list and the content package list: both sync with the media connector and open the
 * AR screen for the row tapped.
 */
public class PackageListsTest extends AppTestBase {

    /**
     * Asks the adapter for a freshly inflated view at every position, so the list reflects what
     * the adapter holds, including rows scrolled out of the ListView.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.label)).getText().toString());
        }
        return rows;
    }

    @Test
    public void catalogListSyncsAndOpensTheArScreenForACatalog() throws Exception {
        CatalogListActivity activity = start(CatalogListActivity.class, null);
        ListView list = ((android.app.ListFragment) activity.getFragmentManager().findFragmentById(R.id.mainFragment)).getListView();
        // The count reaches 2 only once the catalog sync has delivered its result to the adapter.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Catalog one", "Catalog two"), rows(list));
        assertTrue(shownDialog() == null);

        // Position 1 is the second catalog, so the AR screen receives "catalog2" as its catalog
        // key.
        list.performItemClick(null, 1, 1);
        assertEquals("catalog2", awaitStarted(EvvivoARScreenActivity.class).getStringExtra(EvvivoARScreenActivity.EXTRA_CATALOG_KEY));
    }

    @Test
    public void packageListSyncsSearchesMarksAFavouriteAndAsksForThePermissionsOfTheArScreen() throws Exception {
        ContentPackageListActivity activity = start(ContentPackageListActivity.class, null);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("All packages", "Package one", "Package two"), rows(list));

        // The upper-case query still matches "Package two", so the filter ignores case; "All
        // packages" stays at position 0.
        activity.getSearchView().setQuery("TWO", false);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Package two", rows(list).get(1));

        // Row 1 is now "Package two", so its star marks mc.pkg2 as a favourite of catalog1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.card_fav_imagebutton).performClick();
        assertEquals("mc.pkg2", A2MArLib.instance().getContentPackageManager().getFavoriteContentPackagesByCatalog("catalog1").get(0).getContentPackageKey());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        ListView favourites = ((ListFragment) activity.getSupportFragmentManager().getFragments().get(1)).getListView();
        assertEquals(Arrays.asList("All packages", "Package two"), rows(favourites));

        // the AR screen opens once the permissions it needs are granted
        favourites.performItemClick(null, 1, 1);
        // Without the permissions, the tap makes the activity request them instead of starting the
        // AR screen. The request is read back so that its code and names can be answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        grantArPermissions();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Both the grant and this answer are needed before the activity starts the AR screen for
        // the row it kept.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent ar = awaitStarted(EvvivoARScreenActivity.class);
        assertEquals("mc.pkg2", ar.getStringExtra(EvvivoARScreenActivity.EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD));
        assertEquals("catalog1", ar.getStringExtra(EvvivoARScreenActivity.EXTRA_CATALOG_KEY));
    }

    @Test
    public void aNewListShowsTheStoredFavouritesAndOpensTheArScreenWhenThePermissionsAreGranted() throws Exception {
        // This list only serves to star row 2, "Package two". The star is stored in the package
        // manager, which the second activity reads.
        ListView first = (ListView) start(ContentPackageListActivity.class, null).findViewById(android.R.id.list);
        await(() -> first.getAdapter().getCount() == 3);
        first.getAdapter().getView(2, null, first).findViewById(R.id.card_fav_imagebutton).performClick();

        // the favourites tab of a new list shows them before the tab is selected
        ContentPackageListActivity activity = start(ContentPackageListActivity.class, null);
        ListView favourites = ((ListFragment) activity.getSupportFragmentManager().getFragments().get(1)).getListView();
        assertEquals(Arrays.asList("All packages", "Package two"), rows(favourites));

        // with the permissions granted the AR screen opens at once, and no request is kept pending
        grantArPermissions();
        favourites.performItemClick(null, 1, 1);
        assertEquals("mc.pkg2", awaitStarted(EvvivoARScreenActivity.class).getStringExtra(EvvivoARScreenActivity.EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD));
        // UserPermissionsManager keeps waiting activities in its private "activities" map. When
        // the permissions are already granted, the activity must not be left in it.
        Map<?, ?> activities = ReflectionHelpers.getField(UserPermissionsManager.getInstance(), "activities");
        assertFalse(activities.containsValue(activity));
    }

    /**
     * Returns the drawable resource the star was created from, which tells a pressed star from an
     * unpressed one.
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.card_fav_imagebutton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theLastUsedPackagesRowShowsTheStarToggledInTheList() throws Exception {
        ActivityController<ContentPackageListActivity> controller = Robolectric.buildActivity(ContentPackageListActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == 3);
        // a tap uses "Package one" (the AR screen waits for its permissions); back on the list, it is the last used one
        list.performItemClick(null, 1, 1);
        // Pausing and resuming makes the list reload with a "Last used" header and "Package one"
        // above the regular rows, five children in all.
        controller.pause().resume();
        await(() -> list.getChildCount() == 5);
        assertEquals(Arrays.asList("Last used", "Package one", "All packages", "Package one", "Package two"), rows(list));

        // Child 3 is "Package one" in the main section. Starring it must also redraw child 1, the
        // same package in the last-used section.
        list.getChildAt(3).findViewById(R.id.card_fav_imagebutton).performClick();
        idle();
        assertEquals(R.drawable.coverlist_fav_pressed, star(list.getChildAt(3)));
        assertEquals(R.drawable.coverlist_fav_pressed, star(list.getChildAt(1)));
    }
}
