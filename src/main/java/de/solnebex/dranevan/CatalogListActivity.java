/*
 * Shows the catalog list screen. The layout supplies the list; this activity only sets the title
 * typeface and sends both the on-screen back button and system back through one exit with a
 * slide-right animation.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.jdneuhaus.airhoists.R;

/**
 * Hosts the CatalogListFragment (in its layout): the catalogs, a tap opens the AR screen for one.
 */
public class CatalogListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_list);

        ((TextView) findViewById(R.id.title_text)).setTypeface(AppConstants.getTypefaceRegular());
    }

    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super has finished the activity, so the slide animation replaces the
        // default one.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
}
