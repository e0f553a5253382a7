package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import de.jdneuhaus.airhoists.R;

public class ContentPackageLoadingFragmentTest extends StandInTest {

    /** Stands for EvvivoARScreenActivity, which hosts the fragment and is told when the package is ready. */
    public static class Host extends Activity implements ContentPackageLoadingFragment.OnContentPackageUpdateListener {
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
        host.getFragmentManager().beginTransaction().add(android.R.id.content, loading).commitNow();
        final View cover = host.findViewById(R.id.cover_layout);
        final TextView percentage = (TextView) host.findViewById(R.id.acpd_percentage_text);

        // as EvvivoARScreenActivity does for a package to download
        loading.updateContentPackage("mc.pkg1");
        waitFor(() -> !host.updated.isEmpty());

        assertEquals("mc.pkg1", host.updated.get(0));
        assertEquals("Package one", ((TextView) cover.findViewWithTag("cover_text")).getText().toString());
        assertNotNull(((ImageView) host.findViewById(R.id.acpd_logobw)).getDrawable());
        assertEquals("100%", percentage.getText().toString());
        assertEquals(View.INVISIBLE, cover.getVisibility());
    }
}
