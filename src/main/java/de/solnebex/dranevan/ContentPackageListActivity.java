/*
 * Builds a toolbar screen with a two-tab pager over two instances of ContentPackageListFragment,
 * one listing all packages and one with EXTRA_IS_FAVORITE set. Both fragments are created once in
 * onCreate, and the pager adapter hands them out by position, so position 0 always means all
 * packages and position 1 the favourites. The search view lives in the activity's options menu.
 * Every tab change invalidates the menu, and onCreateOptionsMenu then passes the search view to
 * whichever fragment is current. Permission results are forwarded to the shared
 * UserPermissionsManager.
 */
package de.solnebex.dranevan;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.jdneuhaus.airhoists.R;

/**
 * The content packages of the user's catalog in two tabs, all packages and the favourites, with a
 * search in the toolbar. A tap on a package opens the AR screen (ContentPackageListFragment).
 */
public class ContentPackageListActivity extends AppCompatActivity {

    /**
     * Read by getShownFragment to tell which tab is current; it is set once in onCreate.
     */
    private ViewPager viewPager;
    /**
     * The search menu item stays null until the menu is first created, which is why getSearchView
     * can return null.
     */
    private MenuItem searchButton = null;

    /**
     * Position 0 of the pager. The adapter and the tab listener both refer to this same instance,
     * created in onCreate.
     */
    private ContentPackageListFragment contentPackageListFragment = null;
    private ContentPackageListFragment favoriteContentPackageListFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contentpackage_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_contentpackages);
        setSupportActionBar(toolbar);
        // Home and title are hidden so that the toolbar shows only the custom title text view set
        // up below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setTypeface(AppConstants.getTypefaceRegular());
        title.setText(R.string.contentpackage_main_list);

        // These are created before the adapter is set, because the adapter's getItem returns these
        // fields and would otherwise hand the pager null.
        contentPackageListFragment = createFragment(false);
        favoriteContentPackageListFragment = createFragment(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's getPageTitle and follow page changes; the
        // selection listener is added after this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The menu is rebuilt for the shown fragment, which gets the search view then.
                invalidateOptionsMenu();
                // The shown list refills itself on onResume. (The pager may not have moved yet:
                // the tab says which fragment is shown.)
                (tab.getPosition() == 0 ? contentPackageListFragment : favoriteContentPackageListFragment).onResume();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The boolean in the arguments is what distinguishes the favourites list from the full list.
     */
    private ContentPackageListFragment createFragment(boolean favorites) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ContentPackageListFragment.EXTRA_IS_FAVORITE, favorites);
        ContentPackageListFragment fragment = new ContentPackageListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private ContentPackageListFragment getShownFragment() {
        // Used when the menu is built, to pick the fragment that receives the search view.
        return viewPager.getCurrentItem() == 0 ? contentPackageListFragment : favoriteContentPackageListFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        searchButton = menu.findItem(R.id.action_search);
        // onCreateOptionsMenu runs again after each invalidateOptionsMenu, so after a tab change
        // the newly shown fragment receives the search view.
        getShownFragment().setSearchView(getSearchView());
        return true;
    }

    /**
     * Returns null until onCreateOptionsMenu has found the search item.
     */
    public SearchView getSearchView() {
        if (searchButton != null) {
            return (SearchView) searchButton.getActionView();
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ContentPackageListFragment asks for the AR screen's permissions on this activity.
        UserPermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    /**
     * Serves the two stored fragments by position. FragmentPagerAdapter keeps the fragments it has
     * added in the fragment manager and calls getItem only for positions it has not created yet.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? contentPackageListFragment : favoriteContentPackageListFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two fragments and the two tab titles.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.contentpackage_tab_all : R.string.contentpackage_tab_favorites);
        }
    }
}
