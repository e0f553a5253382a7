/*
 * Reads a serialized VrVideoContentWrapper from the intent, shows its preview frame over the
 * VideoView, and starts preparing the video URL. When the player is prepared, it applies the
 * content's looping flag and removes the preview. The playback position is saved in onPause and
 * restored in onResume, so leaving and returning continues where playback stopped; onDestroy
 * suspends the view.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import de.dranevan.content.handler.VrVideoContentWrapper;
import de.jdneuhaus.airhoists.R;

/**
 * Plays the video of "vr.video" content as a flat video: the preview frame is shown until the
 * video is ready, the video loops if the content says so, and the info text is shown.
 */
public class VrVideoActivity extends Activity {

    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";

    /**
     * Protected so subclasses such as VrVideoPitchActivity can read the content; the prepared
     * listener reads it too.
     */
    protected VrVideoContentWrapper contentWrapper = null;

    private VideoView videoView = null;

    /**
     * Milliseconds into the video. It is 0 on the first onResume, so playback starts at the
     * beginning; for example, if paused at 12500 ms, the return calls seekTo(12500).
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_video);

        contentWrapper = (VrVideoContentWrapper) getIntent().getSerializableExtra(EXTRA_CONTENT);

        final ImageView preview = (ImageView) findViewById(R.id.vr_preview);
        // Without a preview frame, the image is removed right away instead of waiting for
        // onPrepared.
        if (contentWrapper.getPreviewFrame() != null) {
            Picasso.with(this).load(contentWrapper.getPreviewFrame()).into(preview);
        } else {
            preview.setVisibility(View.GONE);
        }

        VrPanoramaActivity.showInfoText(this, contentWrapper.getInfoText());

        videoView = (VideoView) findViewById(R.id.vr_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(contentWrapper.isLoopable());
                preview.setVisibility(View.GONE);
            }
        });
        // Setting the URI starts preparation, so the prepared listener is registered before this
        // call.
        videoView.setVideoURI(Uri.parse(contentWrapper.getVideoUrl()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.seekTo(position);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.suspend();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
}
