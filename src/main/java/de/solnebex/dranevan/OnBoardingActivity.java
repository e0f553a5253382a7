/*
 * Shows the onboarding tutorial as swipeable pages with dot indicators. Each page is an
 * OnBoardingPageFragment that the adapter builds from its position, for the page count set in
 * AppConstants. The only way out is the bottom button: it records in the default shared
 * preferences that onboarding has been seen, which OnBoardingEntryActivity reads, and then
 * finishes this activity, while the back key is ignored.
 */
package de.solnebex.dranevan;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import de.jdneuhaus.airhoists.R;

public class OnBoardingActivity extends AppCompatActivity {
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private Button button_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        button_skip = (Button) findViewById(R.id.button_skip);
        button_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing false under "onboarding_first_start" stops OnBoardingEntryActivity from
                // opening this tutorial on later starts.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("onboarding_first_start", false)
                        .apply();
                finish();
            }
        });

        button_skip.setText(getString(R.string.tutorial_skip));

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();

                // Position 2, the third page, labels the button "okay"; every other page,
                // including when swiping back from it, restores the "skip" label.
                if (position == 2) {
                    button_skip.setText(getString(R.string.tutorial_okay));
                } else {
                    button_skip.setText(getString(R.string.tutorial_skip));
                }
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        // The tab layout takes its dots from the pager's adapter and keeps them in step with
        // swipes.
        tabLayout.setupWithViewPager(mPager);
    }

    /**
     * Back does nothing here, so the tutorial can only be left through the button.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages that leave the screen, and
     * getItem builds a fresh fragment whenever a page is needed.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return OnBoardingPageFragment.create(position);
        }

        @Override
        public int getCount() {
            return AppConstants.ONBOARDING_NUM_PAGES;
        }
    }
}
