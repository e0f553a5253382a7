/*
 * Checks SoundPlayerDialog and the shared AudioPlayerManager. Showing the dialog starts playback,
 * and its play, replay and close rows pause, restart and stop the player. It also checks that a
 * sound failing to load leaves the player usable for the next one. Finally, closing the dialog
 * while a bookmarked sound is still downloading must end with nothing played.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.AudioPlayerManager;
import de.dranevan.content.Content;
import de.dranevan.content.handler.MediaContentWrapper;
import de.jdneuhaus.airhoists.R;

public class SoundPlayerDialogTest extends StandInTest {

    @Test
    public void playsPausesRestartsAndStops() throws Exception {
        // Robolectric's media player needs info for each data source. This gives every source a
        // 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaContentWrapper sound = new MediaContentWrapper(Contents.request("audio1"));
        // The same instance the dialog plays through, so its playing state can be checked here.
        AudioPlayerManager player = AudioPlayerManager.getInstance(activity);

        // as StandardContentProcessing.processAudioContent shows it
        SoundPlayerDialog dialog = new SoundPlayerDialog(activity, sound, false);
        dialog.show();
        TextView playText = (TextView) dialog.findViewById(R.id.soundplay_view).findViewById(R.id.title);
        assertEquals("Audio", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(player.isPlaying());
        // The play row's label names the next action, so it reads "Pause" while sound is playing.
        assertEquals("Pause", playText.getText().toString());

        dialog.findViewById(R.id.soundplay_view).performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", playText.getText().toString());

        // Replay restarts the sound from the paused state, and the label returns to "Pause".
        dialog.findViewById(R.id.soundreplay_view).performClick();
        assertTrue(player.isPlaying());
        assertEquals("Pause", playText.getText().toString());

        dialog.findViewById(R.id.close).performClick();
        assertFalse(player.isPlaying());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSoundThatFailsToLoadDoesNotBlockTheNext() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Registering an IOException for this data source makes loading it fail, as a missing file
        // would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse("missing.wav")), new IOException());
        AudioPlayerManager player = AudioPlayerManager.getInstance(activity);

        player.startSound("missing.wav");
        assertFalse(player.isPlaying());
        player.startSound("sound.wav");
        assertTrue(player.isPlaying());
        // Stops the player so the sound does not keep playing after the test.
        player.stopSound(null);
    }

    @Test
    public void aPlayerClosedWhileItsStoredSoundIsUpdatedPlaysNothing() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        Content content = Contents.request("audio1");
        // bookmarked, so its "local" strategy first downloads the sound behind a progress dialog
        A2MContentLib.instance().getContentManager().bookmarkContent(content);
        SoundPlayerDialog dialog = new SoundPlayerDialog(activity, new MediaContentWrapper(content), false);
        dialog.show();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // Losing window focus closes the player while its download runs. The progress dialog then
        // goes away, and nothing plays afterwards.
        dialog.onWindowFocusChanged(false);
        waitFor(() -> !progress.isShowing());
        assertFalse(AudioPlayerManager.getInstance(activity).isPlaying());
    }
}
