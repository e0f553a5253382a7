/*
 * Decides at launch whether to show the onboarding tutorial: if the "onboarding_first_start"
 * preference is true or has never been written, it opens OnBoardingActivity, and in every case it
 * then finishes itself.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.jdneuhaus.airhoists.R;

public class OnBoardingEntryActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        showOnBoarding();
    }

    private void showOnBoarding() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("onboarding_first_start", true)) {
            Intent intent = new Intent(OnBoardingEntryActivity.this, OnBoardingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
        }

        finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
}
