/*
 * Shows a modal audio player for one media item and picks its source by walking an ordered list of
 * load strategies before wiring the play, replay and close controls. onCreate builds the views. It
 * then either plays the remote media URL directly or hands the strategy list to
 * processLoadStrategy. That method pops one entry and delegates to processRemote or processLocal,
 * and each of those calls processLoadStrategy again with the remaining entries when it cannot
 * supply a source. processLocal may first download stored files behind a progress dialog and
 * continue the chain from that download's completion callback. initializeUI binds the controls to
 * the AudioPlayerManager and starts playback at once, and dismissing the dialog stops the sound.
 */
package de.solnebex.dranevan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.dranevan.ar.A2MArLib;
import de.dranevan.content.A2MContentLib;
import de.dranevan.content.AudioPlayerManager;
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

public class SoundPlayerDialog extends AlertDialog {
    protected static final String LOG_TAG = "SOUNDPLAYERDIALOG";
    private MediaContentWrapper contentWrapper = null;
    /**
     * Obtained through the static getInstance factory rather than created here, so isPlaying and
     * the stop calls act on whatever that manager is currently playing.
     */
    private AudioPlayerManager audioPlayerManager = null;
    /**
     * True until playback has been started once since onCreate. It enables the replay control and
     * decides whether the play button starts or resumes.
     */
    private boolean firstStart = true;

    private Context context = null;

    /**
     * When true, onCreate skips the load sequence and plays the media URL without checking online
     * status or stored files.
     */
    private boolean forceExecute = false;

    private View soundPlayView = null;
    private TextView soundPlayTextView = null;
    private ImageView soundPlayImageView = null;
    private TextView soundReplayTextView = null;
    private ImageView soundReplayImageView = null;
    private View soundReplayView = null;

    /**
     * Handle of the storable download started in processLocal, kept so the progress dialog's
     * cancel button can stop it. It stays null if no download was started.
     */
    protected IA2MTask downloadContentTask = null;

    protected SoundPlayerDialog(Context context, MediaContentWrapper contentWrapper, boolean forceExecute) {
        super(context);
        this.contentWrapper = contentWrapper;
        this.audioPlayerManager = AudioPlayerManager.getInstance(context);
        this.context = context;
        this.forceExecute = forceExecute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset so that a recreated dialog starts playback afresh instead of resuming.
        firstStart = true;

        // set layout
        setContentView(R.layout.dialog_sound_player);

        // set title
        TextView title = (TextView) findViewById(android.support.v4.R.id.title);
        title.setText(contentWrapper.getTitle());
        title.setTypeface(AppConstants.getTypefaceRegular());

        // set player view
        soundPlayView = findViewById(R.id.soundplay_view);
        soundPlayTextView = (TextView) soundPlayView.findViewById(android.support.v4.R.id.title);
        soundPlayImageView = (ImageView) soundPlayView.findViewById(android.support.v4.R.id.icon);
        soundPlayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_play));

        // set restart view
        soundReplayView = findViewById(R.id.soundreplay_view);
        soundReplayTextView = (TextView) soundReplayView.findViewById(android.support.v4.R.id.title);
        soundReplayImageView = (ImageView) soundReplayView.findViewById(android.support.v4.R.id.icon);
        // Replay starts with the disabled icon, and initializeUI swaps in the active one once
        // playback begins.
        soundReplayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_replay_disabled));
        soundPlayTextView.setText(R.string.audioplayer_dialog_play);

        // Default order when the content gives no load_sequence: only the remote URL is tried.
        List<String> loadSequence = new ArrayList<String>();
        loadSequence.add("url");
        if (forceExecute) {
            this.initializeUI(contentWrapper.getMediaUrl(), false);
        } else {

            // Expects a comma-separated list such as "local,url". Entries are not trimmed, so "
            // url" would match no strategy. The list is wrapped in a LinkedList because
            // processLoadStrategy removes the head, which the fixed-size list from Arrays.asList
            // would reject with UnsupportedOperationException.
            String sequence = contentWrapper.getContent().getMeta().get("load_sequence");
            if (sequence != null) {
                loadSequence = new LinkedList<String>(Arrays.asList(sequence.split(",")));
            }
            // A true result can also mean a download is still pending. If that download later
            // fails, its callback reports the failure instead.
            boolean success = this.processLoadStrategy(loadSequence);
            if (!success) {
                if (AppConstants.debugMode) Log.d(LOG_TAG, "strategy not found");
                this.failedToProcess();
            }
        }
    }

    @Override
    public void dismiss() {
        // Stopping here covers every exit route, including focus loss and the progress dialog's
        // cancel button, not only the close button.
        audioPlayerManager.stopSound(null);
        super.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of focus closes the player, which also stops the sound through dismiss.
        if (!hasFocus) {
            dismiss();
        }
    }

    private void failedToProcess() {
        Toast.makeText(context, R.string.content_not_found, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the media URL only when the AR library reports the device online. When offline, it
     * passes the remaining strategies back to processLoadStrategy. Success is reported even for a
     * null URL, in which case initializeUI only shows the not-found toast.
     */
    private boolean processRemote(List<String> loadSequence) {
        boolean success = false;
        if (A2MArLib.instance().isOnline()) {
            initializeUI(contentWrapper.getMediaUrl(), false);
            success = true;
        } else {
            success = processLoadStrategy(loadSequence);
        }
        return success;
    }

    private boolean processLocal(final List<String> loadSequence) {
        // Non-storable content skips straight to the fallback at the end of this method.
        boolean success = contentWrapper.isStorable();
        if (success) {
            final String contentId = contentWrapper.getContent().getContentKey();
            // When stored files need an update, a download runs in the background and this method
            // returns true at once, because success still holds the isStorable value. The real
            // outcome is settled in onFinishUpdate.
            if (A2MContentLib.instance().getContentManager().isContentStorablesUpdateNeeded(contentId)) {
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(contentWrapper.getTitle());
                progressDialog.setMessage(context.getResources().getString(R.string.content_store_status));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back press cannot cancel it, so the negative button below is the only way to
                // abort the download.
                progressDialog.setCancelable(false);
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.content_loading_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadContentTask != null) {
                            downloadContentTask.cancel();
                        }
                        dialog.dismiss();
                        // Closes the player as well, which stops any sound through its dismiss
                        // override.
                        SoundPlayerDialog.this.dismiss();
                    }
                });
                downloadContentTask = A2MContentLib.instance().getContentManager().updateContentStorables(contentId, new IUpdateListener() {
                    @Override
                    public void onProgressUpdate(Integer currentSize, Integer overallSize) {
                        // The sizes go straight onto the horizontal bar, e.g. 512 of 2048 shows a
                        // quarter-filled bar.
                        progressDialog.setProgress(currentSize);
                        progressDialog.setMax(overallSize);
                    }

                    @Override
                    public void onFinishUpdate(ContentResponse contentResponse, boolean update) {
                        progressDialog.dismiss();
                        // A player closed meanwhile plays nothing: it would have no stop control.
                        if (!isShowing()) {
                            return;
                        }
                        // play the stored media file if present
                        boolean success = false;
                        // Same lookup as the no-update branch below, now run against the freshly
                        // downloaded files.
                        Map<String, File> storables = A2MContentLib.instance().getContentManager().getContentStorables(contentId);
                        if (storables != null) {
                            if (storables.get("media_file") != null) {
                                File storable = storables.get("media_file");
                                if (storable != null && storable.exists()) {
                                    initializeUI(storable.getAbsolutePath(), true);
                                    success = true;
                                }
                            }
                        }
                        // If the download left no usable media_file, the remaining strategies are
                        // tried. For "local,url" this moves on to processRemote, and a toast
                        // appears only if that also fails.
                        if (!success) {
                            if (!processLoadStrategy(loadSequence)) {
                                if (AppConstants.debugMode)
                                    Log.d(LOG_TAG, "content not found");
                                failedToProcess();
                            }
                        }
                    }
                });
                progressDialog.show();
            } else {
                // No update is needed, so the stored media_file plays if it exists on disk;
                // otherwise success ends up false.
                Map<String, File> storables = A2MContentLib.instance().getContentManager().getContentStorables(contentId);
                if (storables != null) {
                    if (storables.get("media_file") != null) {
                        File storable = storables.get("media_file");
                        if (storable != null && storable.exists()) {
                            initializeUI(storable.getAbsolutePath(), true);
                            success = true;
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            }
        }
        // Fallback for non-storable content or a missing file: continue with the rest of the
        // sequence. A pending download never reaches this with success false.
        if (!success) {
            return processLoadStrategy(loadSequence);
        }
        return success;
    }

    /**
     * Pops the first strategy and dispatches on it, passing each handler a copy of the remaining
     * entries so nested fallbacks consume their own list. An unknown name returns false without
     * trying later entries. Trace for "local,url", offline, not storable: "local" is removed and
     * processLocal gets ["url"]. It falls back here, "url" is removed, and processRemote gets [].
     * Being offline, it recurses to the empty check, which returns false.
     */
    private boolean processLoadStrategy(List<String> loadSequence) {
        if (loadSequence.isEmpty()) {
            return false;
        }
        boolean success = false;
        String strategy = loadSequence.remove(0);
        if (strategy != null) {
            if ("url".equals(strategy)) {
                success = processRemote(new ArrayList<String>(loadSequence));
            }
            if ("local".equals(strategy) && !success) {
                success = processLocal(new ArrayList<String>(loadSequence));
            }
        }
        return success;
    }

    /**
     * Binds every control to source and starts playback immediately if it has not started yet. A
     * null source only shows the not-found toast and leaves the controls without listeners.
     */
    private void initializeUI(final String source, boolean isLocal) {

        // initialize player
        if (source != null) {
            soundPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button toggles: it pauses while the manager is playing, and
                    // otherwise starts on first use or resumes.
                    if (audioPlayerManager.isPlaying()) {
                        audioPlayerManager.pauseSound(source);

                        soundPlayTextView.setText(R.string.audioplayer_dialog_play);
                        soundPlayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_play));
                    } else {
                        if (firstStart) {
                            audioPlayerManager.startSound(source);
                            firstStart = false;

                            // Starting playback is what makes replay usable, so its text and icon
                            // switch to the active look here.
                            soundReplayTextView.setTextColor(context.getResources().getColor(R.color.soundplayer_text));
                            soundReplayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_replay_toggle));
                        } else {
                            audioPlayerManager.resumeSound(source);
                        }

                        soundPlayTextView.setText(R.string.audioplayer_dialog_pause);
                        soundPlayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pause));
                    }
                }
            });

            // set restart status
            soundReplayTextView.setText(R.string.audioplayer_dialog_restart);
            // Disabled colour first; the auto-start block below switches it to the active colour
            // when it starts playback.
            soundReplayTextView.setTextColor(context.getResources().getColor(R.color.soundplayer_text_disabled));

            soundReplayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replay does nothing until playback has started once; afterwards it restarts
                    // the source and shows the pause state.
                    if (!firstStart) {
                        audioPlayerManager.restartSound(source);

                        soundPlayTextView.setText(R.string.audioplayer_dialog_pause);
                        soundPlayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pause));
                    }
                }
            });

            // close button
            Button close = (Button) findViewById(R.id.close);
            close.setTypeface(AppConstants.getTypefaceRegular());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops by source, then dismiss stops again with a null argument.
                    audioPlayerManager.stopSound(source);
                    dismiss();
                }
            });

            // initially start the player
            if (firstStart) {
                audioPlayerManager.startSound(source);
                firstStart = false;

                // set restart status
                soundReplayTextView.setTextColor(context.getResources().getColor(R.color.soundplayer_text));
                soundReplayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_replay_toggle));

                // set player
                soundPlayTextView.setText(R.string.audioplayer_dialog_pause);
                soundPlayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pause));
            }
        } else {
            // Same message as failedToProcess, shown here because a strategy reported success but
            // supplied no source.
            Toast.makeText(context, R.string.content_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
