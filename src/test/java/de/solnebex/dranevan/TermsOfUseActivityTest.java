/*
 * Shows TermsOfUseActivity and checks that its text starts with the terms heading. Accepting must
 * store false under "terms_of_use_first_start", set the accepted result code and finish the
 * activity.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.jdneuhaus.airhoists.R;

public class TermsOfUseActivityTest extends StandInTest {

    @Test
    public void showsTheTermsAndAcceptingStoresTheFlag() {
        TermsOfUseActivity activity = Robolectric.setupActivity(TermsOfUseActivity.class);
        // The view with id web_view is read as a TextView, so the terms are checked as plain text.
        TextView terms = (TextView) activity.findViewById(R.id.web_view);
        assertTrue(terms.getText().toString().startsWith("Terms of use"));

        activity.findViewById(R.id.button_accept).performClick();

        // The default of true makes the assertion fail if accepting never wrote the flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("terms_of_use_first_start", true));
        assertEquals(TermsOfUseActivity.ACTIVITY_RESULT_CODE_ACCEPTED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
