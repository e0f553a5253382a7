/*
 * Reads a serialized VrImageContentWrapper from the intent and lets Picasso load its image URL
 * into the panorama view in the background. It then shows or hides the info text through
 * showInfoText, which VrVideoActivity also uses.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.dranevan.content.handler.VrImageContentWrapper;
import de.jdneuhaus.airhoists.R;

/**
 * Shows the 360° image of "vr.image" content at full height in a horizontal scroll view, so it
 * can be panned by dragging, with the content's info text.
 */
public class VrPanoramaActivity extends Activity {

    /**
     * Intent key whose value must be a VrImageContentWrapper, or the cast in onCreate fails.
     */
    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_panorama);

        VrImageContentWrapper contentWrapper = (VrImageContentWrapper) getIntent().getSerializableExtra(EXTRA_CONTENT);

        ImageView panorama = (ImageView) findViewById(R.id.vr_panorama_image);
        Picasso.with(this).load(contentWrapper.getImageUrl()).into(panorama);

        showInfoText(this, contentWrapper.getInfoText());
    }

    /**
     * The info text in R.id.vr_info, which is hidden when there is none.
     */
    static void showInfoText(Activity activity, String infoText) {
        TextView info = (TextView) activity.findViewById(R.id.vr_info);
        // Null and empty text are treated the same: the view is set to GONE and takes no layout
        // space.
        if (infoText != null && infoText.length() > 0) {
            info.setText(infoText);
            info.setTypeface(AppConstants.getTypefaceRegular());
        } else {
            info.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
}
