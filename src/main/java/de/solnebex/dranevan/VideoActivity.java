package de.solnebex.dranevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import de.dranevan.ar.A2MArLib;
import de.dranevan.content.A2MContentLib;
import de.dranevan.content.ContentResponse;
import de.dranevan.content.IA2MTask;
import de.dranevan.content.IUpdateListener;
import de.dranevan.content.handler.MediaContentWrapper;
import de.jdneuhaus.airhoists.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Plays the MediaContentWrapper passed in EXTRA_VIDEO_CONTENT, from its remote URL or from a
 * stored local file, following a load strategy.
 */
public class VideoActivity extends Activity {

    // region :: Constants

    protected static final String LOG_TAG = "VIDEOACTIVITY";

    public static final String EXTRA_VIDEO_CONTENT = "EXTRA_VIDEO_CONTENT";

    public static final String EXTRA_FORCE_EXECUTE = "EXTRA_FORCE_EXECUTE";

    // endregion

    // region :: Members

    private int position = 0;

    private MediaContentWrapper videoItemContent = null;

    private VideoView videoView = null;

    protected IA2MTask downloadContentTask = null;

    private ProgressDialog progressDialog = null;

    // endregion

    // region :: Life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        this.videoView = (VideoView) findViewById(R.id.av_video);

        // This extra must be set; every playback path reads from it.
        this.videoItemContent = (MediaContentWrapper) this.getIntent().getSerializableExtra(EXTRA_VIDEO_CONTENT);

        // fall back when there is no load order default: remote
        boolean forceExecute = getIntent().getBooleanExtra(EXTRA_FORCE_EXECUTE, false);

        List<String> strategyFallback = new ArrayList<>();
        strategyFallback.add("url");

        // EXTRA_FORCE_EXECUTE skips the strategy and goes straight to the remote URL. initializeUI
        // still shows the no-internet view when offline.
        if (forceExecute) {

            this.initializeUI(this.videoItemContent.getMediaUrl(), false);

        } else {

            // strategy is defined in the content...
            String strategy = videoItemContent.getContent().getMeta().get("load_sequence");
            // maybe use server strategy
            List<String> strategyArray = strategy != null ? new LinkedList<>(Arrays.asList(strategy.split(","))) : strategyFallback;

            // "load_sequence" is a comma-separated list, e.g. "local,url" tries the stored file
            // first and then the remote URL. Entries are not trimmed, so " url" matches nothing.
            // The list is a LinkedList because entries are removed from its front; a list from
            // Arrays.asList would throw on remove.
            if (!processLoadStrategy(strategyArray)) {
                if (AppConstants.debugMode)
                    Log.d(LOG_TAG, "strategy not found");
                this.failedToProcess();
            }
        }
    }

    // endregion

    // region :: Methods

    private void failedToProcess() {
        Toast.makeText(this, R.string.content_not_found, Toast.LENGTH_SHORT).show();
    }

    /**
     * handle the load strategy in sync mode...
     */
    private boolean processLoadStrategy(List<String> strategyArray) {

        // an empty iterator always fails
        if (strategyArray.isEmpty()) {
            return false;
        }

        // Takes the first entry and hands a copy of the rest to the handler. An unknown entry
        // returns false and ends the chain without trying later entries.
        String currentStrategy = strategyArray.remove(0);

        boolean processed = false;
        if (currentStrategy != null) {
            if ("url".equals(currentStrategy)) {
                processed = this.processRemote(new ArrayList<>(strategyArray));
            }
            if ("local".equals(currentStrategy)) {
                if (!processed) {
                    processed = this.processLocal(new ArrayList<>(strategyArray));
                }
            }
        }

        // true means playback was set up, or an asynchronous update was started that continues the
        // strategy itself.
        return processed;
    }

    /**
     * handle the remote default load stretegy
     *
     * @return true when content was marked
     */
    private boolean processRemote(List<String> strategyArray) {

        // first, try to go online...
        if (A2MArLib.instance().isOnline()) {
            // Counts as handled even though initializeUI checks online state again.
            this.initializeUI(this.videoItemContent.getMediaUrl(), false);
            return true; // default local is processed
        } else {
            return this.processLoadStrategy(strategyArray);
        }

    }

    /**
     * handle the local load strategy
     *
     * @return true when content was marked
     */
    private boolean processLocal(final List<String> strategyArray) {

        // option load from local storage if any
        final boolean isStorable = videoItemContent.isStorable();

        // is there any content for this key? Otherwise switch to next strategy
        if (isStorable) {

            final String contentKey = this.videoItemContent.getContent().getContentKey();

            // check, if the content is up 2 date or update it
            boolean isContentUpdateNeeded = A2MContentLib.instance().getContentManager().isContentStorablesUpdateNeeded(contentKey);

            // Asynchronous path: this method returns true at once. The remaining strategy,
            // including the failure toast, continues from onFinishUpdate.
            if (isContentUpdateNeeded) { // when loading something, show the bar...

                final ProgressDialog progress = this.progressDialog = new ProgressDialog(this);

                progress.setTitle(this.videoItemContent.getTitle());
                progress.setMessage(this.getResources().getString(R.string.content_store_status));
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setCancelable(false);

                progress.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.content_loading_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override // load strategy is canceled!
                            public void onClick(DialogInterface dialog, int which) {

                                // Cancel stops the download and leaves the activity without trying
                                // any further strategy.
                                if (VideoActivity.this.downloadContentTask != null) {
                                    VideoActivity.this.downloadContentTask.cancel();
                                }

                                dialog.dismiss();
                                VideoActivity.this.onBackPressed(); // leave the content
                            }
                        });

                // the listener continues the strategy once the update has finished
                this.downloadContentTask = A2MContentLib.instance().getContentManager().updateContentStorables(contentKey, new IUpdateListener() {

                    @Override
                    public void onProgressUpdate(Integer currentProgress, Integer total) {

                        progress.setProgress(currentProgress);
                        progress.setMax(total);

                    }

                    @Override
                    public void onFinishUpdate(ContentResponse contentResponse, boolean success) {

                        // The stored "media_file" is used whatever the success flag says, so a
                        // file already on disk still plays after a failed update.
                        progress.dismiss();

                        // do end routine
                        Map<String, File> contentStorables = A2MContentLib.instance().getContentManager().getContentStorables(contentKey);
                        boolean processed = false;
                        if (contentStorables != null && contentStorables.get("media_file") != null) {

                            File f = contentStorables.get("media_file");
                            if (f != null && f.exists()) {

                                // local content...
                                VideoActivity.this.initializeUI(f.getAbsolutePath(), true);
                                processed = true;

                            }

                        }

                        if (!processed && !VideoActivity.this.processLoadStrategy(strategyArray)) {
                            if (AppConstants.debugMode)
                                Log.d(LOG_TAG, "content not found");
                            VideoActivity.this.failedToProcess();
                        }

                    }

                });

                progress.show();

            } else { // use now...

                // No update is needed: play the stored file if it exists, otherwise move on to the
                // next strategy entry.
                boolean processed = true;
                Map<String, File> contentStorables = A2MContentLib.instance().getContentManager().getContentStorables(contentKey);
                if (contentStorables != null && contentStorables.get("media_file") != null) {
                    File f = contentStorables.get("media_file");
                    if (f != null && f.exists()) {
                        // local content...
                        this.initializeUI(f.getAbsolutePath(), true);
                    } else {
                        processed = false;
                    }
                } else {
                    processed = false;
                }

                if (!processed) {
                    return this.processLoadStrategy(strategyArray);
                } else {
                    return true;
                }

            }
        } else { // not marked for storage, handle strategy...
            return this.processLoadStrategy(strategyArray);
        }

        // Reached only after the asynchronous update has been started.
        return true; // local always ok...
    }

    // endregion

    // region :: setup UI

    private void initializeUI(String mediaContentUri, boolean isLocal) {

        // A null URI shows the not-found toast and leaves the activity open with no playback.
        if (mediaContentUri == null) {

            this.failedToProcess();

        } else {

            // We do it manually for now as we need to show a similar info than for other screens.
            if (isLocal || A2MArLib.instance().isOnline()) {
                // Set video content URI
                videoView.setVideoURI(Uri.parse(mediaContentUri));

                // Controller
                MediaController mediaController = new MediaController(this);
                videoView.setMediaController(mediaController);
                videoView.requestFocus();
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The activity closes itself when playback completes.
                        VideoActivity.this.finish();
                    }
                });
                // Start and hope for the best
                videoView.start();
            } else {
                //no internet available
                videoView.setVisibility(View.GONE);
                // A remote source while offline hides the video and shows the no_internet layout.
                // Local files play regardless of connection.
                ViewGroup noInternet = (ViewGroup) findViewById(R.id.no_internet);
                noInternet.setVisibility(View.VISIBLE);
            }

        }

    }

    // endregion

    // region :: Navigation Methods

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed finishes the activity, giving the slide-out animation.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    // endregion

    // region :: Override Methods + Listeners

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // suspend releases the media player held by the VideoView.
        videoView.suspend();
        // A download still running stops, and its progress dialog goes with the activity.
        if (this.downloadContentTask != null) {
            this.downloadContentTask.cancel();
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is restored in onResume. onResume also runs right after onCreate, where it
        // seeks to 0 and calls start again.
        position = videoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.seekTo(position);
        videoView.start();
    }

    // endregion

}
