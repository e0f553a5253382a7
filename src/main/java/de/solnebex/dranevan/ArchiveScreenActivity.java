/*
 * Hosts the archive screen: a toolbar with a favourite-filter button and a search menu item, above
 * two pages of ArchiveScreenFragment. One page is ordered by time and one alphabetically, chosen
 * by the EXTRA_IS_ALPHASORTED argument. Swiping is disabled, so only the tabs switch pages. The
 * activity keeps the favourite flag and search view and pushes them into whichever fragment is
 * current, both when the button is pressed and each time the options menu is rebuilt, which tab
 * selection forces through invalidateOptionsMenu. Activity results go to the current fragment and
 * permission results to UserPermissionsManager.
 */
package de.solnebex.dranevan;

import android.content.Intent;
import android.os.Bundle;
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.solnebex.dranevan.utils.CustomViewPager;
import de.jdneuhaus.airhoists.R;

import java.util.ArrayList;
import java.util.List;

public class ArchiveScreenActivity extends AppCompatActivity {
    protected ImageButton buttonBack = null;
    protected Toolbar toolbar;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    protected TextView title = null;
    protected ImageButton buttonMenuArchiveFavoriteFilter = null;

    protected MenuItem searchButton = null;

    /**
     * Fragments at pager index 0 and 1; ViewPagerAdapter.instantiateItem keeps these fields
     * pointing at the attached instances.
     */
    private ArchiveScreenFragment archiveScreenFragment = null;
    private ArchiveScreenFragment archiveAlphaScreenFragment = null;

    /**
     * One flag for both pages, applied to the current page only when the button is pressed or the
     * menu is rebuilt.
     */
    private boolean favouriteFilterActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archive_screen);

        buttonBack = (ImageButton) findViewById(R.id.button_toolbar2_back);

        toolbar = (Toolbar) findViewById(R.id.tool_bar_archive);
        setSupportActionBar(toolbar);
        // Both flags are off, so the toolbar shows neither an up arrow nor a home icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        title = (TextView)findViewById(R.id.title_text);
        title.setTypeface(AppConstants.getTypefaceRegular());
        title.setText(R.string.title_section2);

        buttonMenuArchiveFavoriteFilter = (ImageButton)findViewById(R.id.button_menu_archive_fav);

        this.viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With paging off a swipe cannot change pages; only tab taps do.
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);

        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after setupViewPager so the tabs are built from the adapter's page titles; tab 0
        // then swaps its title text for a date icon while tab 1 keeps its text.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.archive_sort_date);
        tabLayout.getTabAt(0).setText(null);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Rebuilding the menu reruns onCreateOptionsMenu, which hands the search view and
                // favourite flag to the newly current page.
                invalidateOptionsMenu();

                if (tab.getPosition() == 0) {
                    // The fragment's onResume is called directly on each tab switch, outside its
                    // normal lifecycle.
                    archiveScreenFragment.onResume();
                } else {
                    archiveAlphaScreenFragment.onResume();
                }
            }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
        });

        buttonMenuArchiveFavoriteFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the shared flag, redraws the button, then applies the flag to the shown
                // page only; the other page gets it on a later menu rebuild while it is current.
                favouriteFilterActive =! favouriteFilterActive;
                if(favouriteFilterActive)
                {
                    buttonMenuArchiveFavoriteFilter.setBackgroundResource(R.drawable.actionbar_fav_pressed);
                }
                else
                {
                    buttonMenuArchiveFavoriteFilter.setBackgroundResource(R.drawable.actionbar_fav);
                }

                if (viewPager.getCurrentItem() == 0) {
                    archiveScreenFragment.toggleFavouriteFilter(favouriteFilterActive);
                } else {
                    archiveAlphaScreenFragment.toggleFavouriteFilter(favouriteFilterActive);
                }

            }
        });


    }

    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The same fragment class serves both pages; this boolean argument selects alphabetical or
        // time ordering.
        Bundle timeSortedArgs = new Bundle();
        timeSortedArgs.putBoolean("EXTRA_IS_ALPHASORTED", false);

        // fragment - time ordered
        archiveScreenFragment = new ArchiveScreenFragment();
        archiveScreenFragment.setArguments(timeSortedArgs);
        // searchButton is only set in onCreateOptionsMenu, so during onCreate this passes null and
        // the menu callback supplies the real view later.
        archiveScreenFragment.setSearchView(getSearchView());

        adapter.addFragment(archiveScreenFragment, getResources().getString(R.string.fragment_archive_time_order));
        // fragment - alpha ordered
        Bundle alphaSortedArgs = new Bundle();
        alphaSortedArgs.putBoolean("EXTRA_IS_ALPHASORTED", true);

        archiveAlphaScreenFragment = new ArchiveScreenFragment();
        archiveAlphaScreenFragment.setArguments(alphaSortedArgs);
        archiveAlphaScreenFragment.setSearchView(getSearchView());
        adapter.addFragment(archiveAlphaScreenFragment, getResources().getString(R.string.fragment_archive_alpha_order));


        // Page order follows addFragment order, so index 0 is time-ordered and index 1
        // alphabetical, matching every getCurrentItem check here.
        viewPager.setAdapter(adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);

        // Kept so getSearchView and showSearchButton can reach the item after inflation.
        searchButton = menu.findItem(R.id.action_search);

        // Runs on first creation and after every invalidateOptionsMenu, bringing the button icon
        // and the current page back in line with the flag.
        if(favouriteFilterActive)
        {
            buttonMenuArchiveFavoriteFilter.setBackgroundResource(R.drawable.actionbar_fav_pressed);
        }
        else
        {
            buttonMenuArchiveFavoriteFilter.setBackgroundResource(R.drawable.actionbar_fav);

        }
        if (viewPager.getCurrentItem() == 0) {

            archiveScreenFragment.setSearchView(getSearchView());

            archiveScreenFragment.toggleFavouriteFilter(favouriteFilterActive);
        } else {
            archiveAlphaScreenFragment.setSearchView(getSearchView());

            archiveAlphaScreenFragment.toggleFavouriteFilter(favouriteFilterActive);
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera of a photo e-mail content was started by the shown fragment's processing.
        if (viewPager.getCurrentItem() == 0) {
            archiveScreenFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            archiveAlphaScreenFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded as in MainActivity, for the camera request of a photo e-mail content.
        UserPermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns null until onCreateOptionsMenu has stored the search item.
     */
    public SearchView getSearchView() {
        if (searchButton != null) {
            return (SearchView) searchButton.getActionView();
        }

        return null;
    }

    /**
     * Takes a View so it can serve as a click handler; it closes the screen and then sets the
     * slide animations for the exit.
     */
    public void onBackButtonClick(View v){

        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
    /**
     * Looks the button up by id on each call and does nothing if it is absent. Only the icon
     * changes; favouriteFilterActive stays as it was, so the next menu rebuild redraws from the
     * flag.
     */
    public void setFavouriteButton(boolean fav)
    {
        ImageButton button = (ImageButton)findViewById(R.id.button_menu_archive_fav);
        if(button != null)
        {
            if(fav)
            {
                button.setBackgroundResource(R.drawable.actionbar_fav_pressed);
            }
            else
            {
                button.setBackgroundResource(R.drawable.actionbar_fav);
            }
        }
    }
    /**
     * Shows the unpressed icon without clearing favouriteFilterActive.
     */
    public void resetFavouriteButton()
    {
        ImageButton button = (ImageButton)findViewById(R.id.button_menu_archive_fav);
        if(button != null)
        {
            button.setBackgroundResource(R.drawable.actionbar_fav);
        }
    }
    /**
     * Has no effect until the menu has been inflated.
     */
    public void showSearchButton(boolean show)
    {
        if (searchButton != null) {
            searchButton.setVisible(show);
        }
    }

    /**
     * Holds the pages and their titles in two parallel lists indexed by position; both are filled
     * through addFragment before the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the manager hands back its restored fragment, not the one added
            // here; the fields take the fragment shown.
            ArchiveScreenFragment fragment = (ArchiveScreenFragment) super.instantiateItem(container, position);
            // Every position other than 0 is taken as the alphabetical page, and the cast above
            // matches because both pages added are ArchiveScreenFragment.
            if (position == 0) {
                archiveScreenFragment = fragment;
            } else {
                archiveAlphaScreenFragment = fragment;
            }
            return fragment;
        }
    }

}
