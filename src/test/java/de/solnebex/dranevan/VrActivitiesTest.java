/*
 * Robolectric tests of the two VR screens, started the way start() builds them: an intent with the
 * wrapped content under EXTRA_CONTENT, driven through setup. The panorama test drains the main
 * looper in 200 ms steps until the image view has a drawable, then checks the info text. The video
 * test checks the VideoView's URL and started state and fires its prepared listener by hand. It
 * then expects the preview hidden and the player set to loop.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.Serializable;
import java.time.Duration;

import de.dranevan.content.handler.VrImageContentWrapper;
import de.dranevan.content.handler.VrVideoContentWrapper;
import de.jdneuhaus.airhoists.R;

public class VrActivitiesTest extends StandInTest {

    /** As StandardContentProcessing starts the VR screens. */
    private static <T extends Activity> T start(Class<T> screen, Serializable wrapper) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("EXTRA_CONTENT", wrapper);
        // setup() runs create, start and resume, so the screen has read its content by the time it
        // is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void panoramaShowsTheImage() throws Exception {
        VrPanoramaActivity activity = start(VrPanoramaActivity.class, new VrImageContentWrapper(Contents.request("vrimage1")));
        final ImageView panorama = (ImageView) activity.findViewById(R.id.vr_panorama_image);

        // Picasso's dispatcher batches its results 200 ms (on the test's clock) before delivering them
        waitFor(() -> {
            // Each poll moves the paused main looper's clock forward and runs whatever fell due;
            // without this, delayed deliveries would never run and the wait could not end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return panorama.getDrawable() != null;
        });
        assertEquals("Panorama", ((TextView) activity.findViewById(R.id.vr_info)).getText().toString());
    }

    /** Plays the video; the preview frame goes once it is ready. */
    private MediaPlayer playUntilPrepared(VrVideoActivity activity, String url) {
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.vr_video));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Before preparation, the preview frame is expected to cover the video.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vr_preview).getVisibility());
        // The shadow VideoView only keeps the prepared listener, so the test calls it with a fresh
        // MediaPlayer and returns that player, letting the caller check what the activity set on
        // it.
        MediaPlayer player = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(player);
        assertEquals(View.GONE, activity.findViewById(R.id.vr_preview).getVisibility());
        return player;
    }

    @Test
    public void videoPlaysLoopingAsTheContentSays() throws Exception {
        VrVideoActivity activity = start(VrVideoActivity.class, new VrVideoContentWrapper(Contents.request("vrvideo1")));

        MediaPlayer player = playUntilPrepared(activity, server.getBaseUrl() + "/files/media/video.mp4");
        // Looping is set on the player inside the activity's prepared listener, which is why the
        // player handed to that listener is the one checked.
        assertTrue(player.isLooping());
        assertEquals("360 video", ((TextView) activity.findViewById(R.id.vr_info)).getText().toString());
    }
}
