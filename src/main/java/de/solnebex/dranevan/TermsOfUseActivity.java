/*
 * Shows the terms of use in a fragment with an accept button and reports the user's choice to the
 * calling activity as a result code. Accepting returns 1 and stores false under
 * terms_of_use_first_start in the default shared preferences; leaving with the back button returns
 * 0.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import de.jdneuhaus.airhoists.R;

public class TermsOfUseActivity extends Activity
{

    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

    public static final int ACTIVITY_RESULT_CODE_ACCEPTED       = 1;
    public static final int ACTIVITY_RESULT_CODE_NOT_ACCEPTED   = 0;

    //--------------------------------------------------------------------------
    //  Class-Encapsulation
    //--------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // load layout
        setContentView(R.layout.activity_terms_of_use);

        Button button = (Button) findViewById(R.id.button_accept);
        button.setTypeface(AppConstants.getTypefaceBold());

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would create a second one.
        if (savedInstanceState == null)
        {
            final TermsOfUseFragment fragmentMain = new TermsOfUseFragment();

            // create new fragment & transaction
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // fill new fragment into layout container of main page
             fragmentTransaction.replace(R.id.mainFragment, fragmentMain);

            // execute the transaction.
            fragmentTransaction.commit();
        }
    }

    //--------------------------------------------------------------------------
    //  User action
    //--------------------------------------------------------------------------

    public void onAcceptButtonClick(View button)
    {
        // Takes the clicked View, so the method can serve as a click handler for the accept
        // button.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferences.edit().putBoolean("terms_of_use_first_start", false).apply();
        preferences.edit().apply();

        // The result has to be set before finish for the caller to receive it.
        setResult(ACTIVITY_RESULT_CODE_ACCEPTED);

        finish();

       // The closing slide animation runs after finish.
       overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    public void onBackPressed()
    {
        // Back counts as a refusal: the result is 0, the activity finishes, and the preference is
        // left unchanged.
        setResult(ACTIVITY_RESULT_CODE_NOT_ACCEPTED);

        finish();
    }
}
