/*
 * Hosts ContentPackageLoadingFragment in a minimal activity that records every package key it is
 * told is ready, and drives the fragment through updateContentPackage. The first test lets all
 * work run freely and checks the cover, logo and percentage once loading ends. The second pauses
 * background tasks and animations so a package can be replaced mid-progress, then checks that only
 * a package still asked for is reported.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.jdneuhaus.airhoists.R;

public class ContentPackageLoadingFragmentTest extends StandInTest {

    /** Stands for EvvivoARScreenActivity, which hosts the fragment and is told when the package is ready. */
    public static class Host extends Activity implements ContentPackageLoadingFragment.OnContentPackageUpdateListener {
        /**
         * Keys in the order the fragment reported them.
         */
        final List<String> updated = new ArrayList<>();

        @Override
        public void onContentPackageUpdated(String contentPackageKey) {
            updated.add(contentPackageKey);
        }
    }

    @Test
    public void showsThePackageCoverAndProgressUntilItIsLoaded() throws Exception {
        final Host host = Robolectric.setupActivity(Host.class);
        ContentPackageLoadingFragment loading = new ContentPackageLoadingFragment();
        // commitNow attaches the fragment synchronously, so its views exist for the lookups that
        // follow.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, loading).commitNow();
        final View cover = host.findViewById(R.id.cover_layout);
        final TextView percentage = (TextView) host.findViewById(R.id.acpd_percentage_text);

        // as EvvivoARScreenActivity does for a package to download
        loading.updateContentPackage("mc.pkg1");
        waitFor(() -> !host.updated.isEmpty());

        assertEquals("mc.pkg1", host.updated.get(0));
        assertEquals("Package one", ((TextView) cover.findViewWithTag("cover_text")).getText().toString());
        assertNotNull(((ImageView) host.findViewById(R.id.acpd_logobw)).getDrawable());
        // After completion the percentage stays at full while the cover is hidden again.
        assertEquals("100%", percentage.getText().toString());
        assertEquals(View.INVISIBLE, cover.getVisibility());
    }

    @Test
    public void anUpdateReplacedWhileItsProgressRunsDoesNotReportTheNextPackage() throws Exception {
        final Host host = Robolectric.setupActivity(Host.class);
        ContentPackageLoadingFragment loading = new ContentPackageLoadingFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, loading).commitNow();
        final View cover = host.findViewById(R.id.cover_layout);
        // background work and animations move only when the test lets them
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now queues on this executor until runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowChoreographer.setPaused(true);

        // replaced while the binary of "mc.pkg1" is downloaded, then while its loading is only simulated
        for (int run = 0; run < 2; run++) {
            loading.updateContentPackage("mc.pkg1");
            // the background steps run until the cover shows the progress
            waitFor(() -> cover.getVisibility() == View.VISIBLE || background.runAll() < 0);
            loading.updateContentPackage("mc.pkg2");
            // Twenty steps of 100 ms give two seconds of main-looper time for the paused frames
            // and progress to advance.
            for (int frames = 0; frames < 20; frames++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // nothing is reported: "mc.pkg2" still waits for its data
            assertEquals(run, host.updated.size());

            loading.updateContentPackage("mc.pkg1");
            // Final copy for the lambda: after run 0 one report is expected, after run 1 two, so
            // each run adds exactly one report for mc.pkg1.
            final int reported = run + 1;
            waitFor(() -> {
                // Each poll releases queued background work and 100 ms of main-looper time until
                // the report arrives.
                background.runAll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return host.updated.size() == reported;
            });
        }
        assertEquals(Arrays.asList("mc.pkg1", "mc.pkg1"), host.updated);
    }
}
