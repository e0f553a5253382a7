package de.dranevan.ar;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class AudioPlayerManager. Handles the playing behaviour of the sound inside a Evvivo project.
 */
public class AudioPlayerManager {

    /**
     * The Constant LOG_TAG.
     */
    // @formatter:off
    private static final String LOG_TAG = "AR_AUDIO_PLAYER";
    // @formatter:on

    /**
     * The Constant JS_CALLBACK_FUNCTION.
     */
    private static final String JS_CALLBACK_FUNCTION = "handleSdkCallbacks";
    /**
     * The Constant JS_ON_SOUND_COMPLETED.
     */
    private static final String JS_ON_SOUND_COMPLETED = "ON_SOUND_COMPLETED";

    /**
     * The audioPlayerManagerSingleton.
     */
    private static AudioPlayerManager audioPlayerManagerSingleton = null;
    /**
     * The sounds map.
     */
    private Map<String, String> soundsMap = null;
    /**
     * The context.
     */
    private Context context = null;
    /**
     * The web view.
     */
    private WebView webView = null;

    /**
     * The media player.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * The is playing.
     */
    private boolean isPlaying = false;

    /**
     * Access the singleton instance of the AudioPlayerManager.
     *
     * @param context the context
     * @param webView the web view receiving the sound callbacks
     * @return AudioPlayerManager
     */
    public static AudioPlayerManager getInstance(Context context, WebView webView) {
        // The first call fixes the context and web view; the arguments of later calls are ignored.
        if (audioPlayerManagerSingleton == null) {
            audioPlayerManagerSingleton = new AudioPlayerManager(context, webView);
        }
        return audioPlayerManagerSingleton;
    }

    // Constructor

    /**
     * Instantiates a new audio player manager.
     *
     * @param context the context
     * @param webView the web view receiving the sound callbacks
     */
    private AudioPlayerManager(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;

        this.soundsMap = new HashMap<String, String>();

        mediaPlayer = new MediaPlayer();
        isPlaying = false;
    }

    /**
     * Start a sound.
     *
     * @param path the path of the sound.
     */
    public void startSound(final String path) {

        // reset() brings the player back to the Idle state that setDataSource requires, whatever
        // state the previous sound left it in.
        mediaPlayer.stop();
        mediaPlayer.reset();
        isPlaying = false;

        try {

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlaying = false;
                    if (webView != null) {
                        // The event name and the path go into one quoted string argument, for
                        // example handleSdkCallbacks('ON_SOUND_COMPLETED, sounds/a.mp3').
                        webView.loadUrl("javascript:" + JS_CALLBACK_FUNCTION + "('" + JS_ON_SOUND_COMPLETED + ", " + path + "')");
                    }
                }
            });


            mediaPlayer.setDataSource(this.context, Uri.parse(path));
            // prepare() is synchronous and blocks the calling thread until the source is ready.
            mediaPlayer.prepare();

            mediaPlayer.start();
            isPlaying = true;
        } catch (IOException e) {
            // On an IOException the player stays reset and isPlaying stays false.
            Log.e(LOG_TAG, e.getLocalizedMessage());
            return;
        }

    }

    /**
     * Pause a sound.
     *
     * @param path the path of the sound
     */
    public void pauseSound(String path) {
        // The path argument is unused here and in resume, stop and restart; they act on whatever
        // sound was started last.
        mediaPlayer.pause();
        isPlaying = false;
    }

    /**
     * Resume a sound.
     *
     * @param path the path of the sound
     */
    public void resumeSound(String path) {
        mediaPlayer.start();
        isPlaying = true;
    }

    /**
     * Stop a sound.
     *
     * @param path the path of the sound
     */
    public void stopSound(String path) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        isPlaying = false;
    }

    /**
     * Restart a sound.
     *
     * @param path the path of the sound
     */
    public void restartSound(String path) {
        mediaPlayer.pause();
        isPlaying = false;

        // seekTo(0) followed by start() replays from the beginning without setting the data source
        // again.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();

        isPlaying = true;
    }

    /**
     * Gets a value indicating whether the audio player is currently playing a sound or not.
     *
     * @return true, if the audio player is currently playing a sound.
     */
    public boolean isPlaying() {
        return isPlaying;
    }
}
