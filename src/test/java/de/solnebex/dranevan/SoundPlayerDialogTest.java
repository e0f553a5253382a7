package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import de.dranevan.content.AudioPlayerManager;
import de.dranevan.content.handler.MediaContentWrapper;
import de.jdneuhaus.airhoists.R;

public class SoundPlayerDialogTest extends StandInTest {

    @Test
    public void playsPausesRestartsAndStops() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaContentWrapper sound = new MediaContentWrapper(Contents.request("audio1"));
        AudioPlayerManager player = AudioPlayerManager.getInstance(activity);

        // as StandardContentProcessing.processAudioContent shows it
        SoundPlayerDialog dialog = new SoundPlayerDialog(activity, sound, false);
        dialog.show();
        TextView playText = (TextView) dialog.findViewById(R.id.soundplay_view).findViewById(R.id.title);
        assertEquals("Audio", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(player.isPlaying());
        assertEquals("Pause", playText.getText().toString());

        dialog.findViewById(R.id.soundplay_view).performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", playText.getText().toString());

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
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse("missing.wav")), new IOException());
        AudioPlayerManager player = AudioPlayerManager.getInstance(activity);

        player.startSound("missing.wav");
        assertFalse(player.isPlaying());
        player.startSound("sound.wav");
        assertTrue(player.isPlaying());
        player.stopSound(null);
    }
}
