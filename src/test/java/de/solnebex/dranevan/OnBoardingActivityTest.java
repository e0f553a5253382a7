/*
 * Walks through the onboarding flow. OnBoardingEntryActivity forwards to OnBoardingActivity and
 * finishes. The pager then shows three HTML pages from the app's assets, and the skip button turns
 * into "OK" on the last page. Tapping it stores false under "onboarding_first_start" and finishes
 * the activity.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.jdneuhaus.airhoists.R;

public class OnBoardingActivityTest extends StandInTest {

    @Test
    public void showsThreePagesAndOkStoresTheFlagAndCloses() {
        OnBoardingEntryActivity entry = Robolectric.setupActivity(OnBoardingEntryActivity.class);
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // Building from the started intent rather than a fresh one keeps any extras the entry
        // activity put on it.
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Button button = (Button) activity.findViewById(R.id.button_skip);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Skip", button.getText().toString());
        ObservableVideoEnabledWebView page = (ObservableVideoEnabledWebView) pager.getChildAt(0).findViewById(R.id.onboard_webview);
        assertEquals("file:///android_asset/onboarding/default/onb_1.html", shadowOf(page).getLastLoadedUrl());

        pager.setCurrentItem(2);
        // Idling the main looper lets posted page-change work run before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OK", button.getText().toString());

        button.performClick();
        // The default of true makes the assertion fail if the activity never wrote the flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("onboarding_first_start", true));
        assertTrue(activity.isFinishing());
    }
}
