/*
 * Hosts SettingsFragment in a bare Activity and checks that its controls write through to the
 * libraries. The analytics switch flips the content library's opt-out, and the vibration row
 * stores "false" as the AR library's user value. Confirming cache delete removes a package whose
 * binary was downloaded first.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.ContentPackage;
import de.dranevan.ar.IContentPackageManager;
import de.dranevan.ar.IUpdateListener;
import de.dranevan.content.A2MContentLib;
import de.jdneuhaus.airhoists.R;

public class SettingsFragmentTest extends StandInTest {

    private Activity showSettings() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // commitNow attaches the fragment and creates its views synchronously, so findViewById
        // works straight after.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
        return activity;
    }

    @Test
    public void analyticsSwitchWritesTheOptOutTheContentLibraryReads() {
        Activity activity = showSettings();
        SwitchCompat analytics = (SwitchCompat) activity.findViewById(R.id.fss_analytics_switch);
        boolean optOutBefore = A2MContentLib.instance().getAnalyticsManager().isOptOut();
        // The switch shows analytics as on when checked, the inverse of the opt-out flag.
        assertEquals(!optOutBefore, analytics.isChecked());

        try {
            analytics.performClick();

            // A single click flips the opt-out that the content library sees.
            assertEquals(!optOutBefore, A2MContentLib.instance().getAnalyticsManager().isOptOut());
        } finally {
            // the settings singleton outlives the test
            UserSettingsManager.getInstance(activity).setAnalyticsOptOut(optOutBefore);
        }
    }

    @Test
    public void vibrationSwitchShowsTheStoredStateAndTheRowTurnsVibrationOff() {
        Activity activity = showSettings();
        SwitchCompat vibrations = (SwitchCompat) activity.findViewById(R.id.fss_vibrations_switch);
        // vibration is on unless "false" is stored
        assertTrue(vibrations.isChecked());

        try {
            // The click goes to the whole row, not the switch, and still toggles the switch.
            activity.findViewById(R.id.fss_vibrations).performClick();

            assertFalse(vibrations.isChecked());
            assertEquals("false", A2MArLib.instance().getSettingsManager().getUserValue("vibration"));
        } finally {
            UserSettingsManager.getInstance(activity).setVibrations(true);
        }
    }

    @Test
    public void cacheDeleteRemovesTheDownloadedPackages() throws Exception {
        final IContentPackageManager packages = A2MArLib.instance().getContentPackageManager();
        // A one-element array lets the Listener set a flag that the waitFor lambda can read.
        final boolean[] done = {false};
        // The catalog's packages must be fetched before any package key exists to download.
        packages.updateContentPackagesByCatalog("catalog1", new Listener(done));
        waitFor(() -> done[0]);
        List<ContentPackage> list = packages.getContentPackagesByCatalog("catalog1");
        final String key = list.get(0).getContentPackageKey();
        // The flag is reset so that the second wait blocks until the binary download finishes.
        done[0] = false;
        packages.updateContentPackageBinary(key, new Listener(done));
        waitFor(() -> done[0]);
        // Once the binary is downloaded, no update is needed, which proves there is something for
        // cache delete to remove.
        assertFalse(packages.isContentPackageBinaryUpdateNeeded(key));

        Activity activity = showSettings();
        activity.findViewById(R.id.fss_cachedelete).performClick();
        // Cache delete asks for confirmation first, and only the positive button goes on to
        // delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(packages.getContentPackage(key));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Sets the shared flag when an update finishes, whatever its outcome. Progress is ignored, and
     * a failed update also ends the wait, leaving the later assertions to catch it.
     */
    private static class Listener implements IUpdateListener {
        private final boolean[] done;

        Listener(boolean[] done) {
            this.done = done;
        }

        @Override
        public void onProgressUpdate(Integer done, Integer max) {
        }

        @Override
        public void onFinishUpdate(ArResponse response, boolean isSuccessful) {
            done[0] = true;
        }
    }
}
