/*
 * Robolectric tests of VideoActivity: each builds the activity from an intent that carries a
 * content wrapped in a MediaContentWrapper, runs it through setup, and then checks what its
 * VideoView was told to play or what became of the latest dialog. An unbookmarked content must
 * play its server URL at once. A bookmarked one must end up playing the absolute path of its
 * stored media file. The third test keeps the stored file's task from ever running, to show that
 * tearing the activity down still closes its progress dialog.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.handler.MediaContentWrapper;
import de.jdneuhaus.airhoists.R;

public class VideoActivityTest extends StandInTest {

    /** As StandardContentProcessing.processVideoContent starts it. */
    private ShadowVideoView start(Content content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("EXTRA_FORCE_EXECUTE", false);
        intent.putExtra("EXTRA_VIDEO_CONTENT", new MediaContentWrapper(content));
        // setup() drives the activity through create, start, resume and visible, so whatever it
        // does on start-up has run by the time the shadow is returned.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        return shadowOf((VideoView) activity.findViewById(R.id.av_video));
    }

    @Test
    public void playsFromTheUrlWhenNothingIsStored() throws Exception {
        ShadowVideoView video = start(Contents.request("video1"));

        assertEquals(server.getBaseUrl() + "/files/media/video.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void playsTheStoredMediaFileOfABookmarkedContent() throws Exception {
        Content content = Contents.request("video1");
        // Bookmarking is what gives the content stored files; the activity must then prefer the
        // local copy over the URL.
        A2MContentLib.instance().getContentManager().bookmarkContent(content);

        final ShadowVideoView video = start(content);
        // The URI may be set only after setup returns, so the test polls until it is instead of
        // asserting at once.
        waitFor(() -> video.getVideoURIString() != null);

        // The expected value is a plain absolute file path, not a URL.
        String stored = A2MContentLib.instance().getContentManager().getContentStorables("video1").get("media_file").getAbsolutePath();
        assertEquals(stored, video.getVideoURIString());
    }

    @Test
    public void leavingWhileTheStoredFileDownloadsClosesItsProgress() throws Exception {
        Content content = Contents.request("video1");
        A2MContentLib.instance().getContentManager().bookmarkContent(content);
        // Built by hand rather than through start(), and without EXTRA_FORCE_EXECUTE, because the
        // controller is needed for the teardown below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("EXTRA_VIDEO_CONTENT", new MediaContentWrapper(content));
        // Any AsyncTask handed to this executor is dropped and never run, so nothing completes or
        // dismisses the dialog on its own.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the download stays under way
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // The latest dialog shown during setup is taken to be the progress dialog of the stored
        // file's download.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Only the lifecycle teardown can have closed the dialog, since the task never ran.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }
}
