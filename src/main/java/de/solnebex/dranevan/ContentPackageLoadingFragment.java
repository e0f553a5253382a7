/*
 * Shows a full-screen cover overlay while a content package is brought up to date, then reports
 * the package key to the host activity. updateContentPackage chains up to three manager tasks:
 * package data, then the cover if needed, then the binary if needed, with each stage started from
 * the previous stage's finish callback. The binary stage shows a blurred cover and grows a colored
 * copy over it as download progress comes in; when no download is needed, a ValueAnimator fakes
 * the same fill. When the fill ends, hideCover fades the overlay out and calls mCallback once. The
 * task fields, the animator and contentPackageKeyToUpdate are shared state:
 * cancelUpdateContentPackage resets all of them, and callbacks check them so that a stopped run
 * does nothing more.
 */
package de.solnebex.dranevan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.IA2MTask;
import de.dranevan.ar.IContentPackageManager;
import de.dranevan.ar.IUpdateListener;
import de.solnebex.dranevan.utils.ImageUtils;
import de.jdneuhaus.airhoists.R;

public class ContentPackageLoadingFragment extends Fragment {

    private static final String LOG_TAG = "A2M_AR_LOADING";

    private IContentPackageManager contentPackageManager = null;
    /**
     * Each of these fields holds the running task of one stage; a stage's finish callback clears
     * its own field, and a null or cancelled field tells late callbacks to stop.
     */
    private IA2MTask updateContentPackageTask = null;
    private IA2MTask updateContentPackageCoverTask = null;
    private IA2MTask updateContentPackageBinaryTask = null;
    private ValueAnimator coverLoadingAnimator = null;
    /**
     * Key of the update in progress. A repeated request for the same key is ignored, and
     * hideCover's fade hands this key to the listener and then clears it, so each update is
     * reported at most once.
     */
    private String contentPackageKeyToUpdate = null;
    private LinearLayout coverView = null;
    private ImageView logoBwImageView = null;
    private ImageView logoImageView = null;
    private TextView text = null;
    private TextView progressText = null;
    /**
     * Pixel size of the cover images, set by showCover from the dp constants times display
     * density. updateCover and simulateCoverLoading use heightLogo as the full-progress height, so
     * showCover must run before them.
     */
    private int heightLogo = 0;
    private int widthLogo = 0;
    OnContentPackageUpdateListener mCallback;

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnContentPackageUpdateListener {
        /**
         * Called by ContentPackageLoadingFragment when a contentPackage has been updated.
         *
         * @param contentPackageKey Key of the updated contentPackage.
         */
        public void onContentPackageUpdated(String contentPackageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The manager is fetched here, so updateContentPackage needs the view to have been created
        // first.
        contentPackageManager = A2MArLib.instance().getContentPackageManager();

        View view = inflater.inflate(R.layout.fragment_contentpackage_loading, container, false);

        coverView = (LinearLayout) view.findViewById(R.id.cover_layout);
        logoBwImageView = (ImageView) view.findViewById(R.id.acpd_logobw);
        logoImageView = (ImageView) view.findViewById(R.id.acpd_logo);
        text = (TextView) view.findViewWithTag("cover_text");
        progressText = (TextView) view.findViewById(R.id.acpd_percentage_text);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mCallback = (OnContentPackageUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCoverSelectedListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops every pending task and the simulated fill, so no callback goes on to touch this
        // fragment's views.
        cancelUpdateContentPackage();
    }

    /**
     * Updates a contentPackage, its cover and its binary, if necessary.
     *
     * @param contentPackageKey Key of contentPackage to update.
     */
    public void updateContentPackage(final String contentPackageKey) {
        // A call with the key already in progress returns at once; a null key throws
        // NullPointerException here.
        if (contentPackageKey.equals(contentPackageKeyToUpdate)) {
            return;
        }

        // Cancel update, if there was an update task running.
        cancelUpdateContentPackage();

        // Set update values
        contentPackageKeyToUpdate = contentPackageKey;

        // Update contentpackage data and cover
        updateContentPackageTask = contentPackageManager.updateContentPackage(contentPackageKey, new IUpdateListener() {
            @Override
            public void onProgressUpdate(Integer done, Integer max) {
            }

            @Override
            public void onFinishUpdate(ArResponse response, boolean isSuccessful) {
                // After cancelUpdateContentPackage this field is null, so a finish that arrives
                // later ends the chain here.
                if (updateContentPackageTask == null || updateContentPackageTask.isCancelled()) {
                    updateContentPackageTask = null;
                    return;
                }

                // Check, if an update of the contentpackage cover is necessary
                if (contentPackageManager.isContentPackageCoverUpdateNeeded(contentPackageKey)) {
                    updateContentPackageCoverTask = contentPackageManager.updateContentPackageCover(contentPackageKey, new IUpdateListener() {
                        @Override
                        public void onProgressUpdate(Integer done, Integer max) {
                        }

                        @Override
                        public void onFinishUpdate(ArResponse response, boolean isSuccessful) {
                            if (updateContentPackageCoverTask == null || updateContentPackageCoverTask.isCancelled()) {
                                updateContentPackageCoverTask = null;
                                return;
                            }

                            // Cover is finished, update contentpackage binary
                            updateContentPackageBinary(contentPackageKey);

                            updateContentPackageCoverTask = null;
                        }
                    });
                } else {
                    // Cover is up to date, update contentpackage binary
                    updateContentPackageBinary(contentPackageKey);
                }

                // Cleared only after the next stage has been started, so the field marks just a
                // stage still waiting for its finish.
                updateContentPackageTask = null;
            }
        });
    }


    private void updateContentPackageBinary(final String contentPackageKey) {
        // The cover is shown before any progress arrives, which also sets the logo sizes that
        // updateCover needs.
        showCover(contentPackageKey);
        if (contentPackageManager.isContentPackageBinaryUpdateNeeded(contentPackageKey)) {
            // The one-element array holds the task returned by the call, so the listener built
            // inside that same call can later compare against exactly that task.
            final IA2MTask[] binaryTask = new IA2MTask[1];
            binaryTask[0] = updateContentPackageBinaryTask = contentPackageManager.updateContentPackageBinary(contentPackageKey, new IUpdateListener() {
                @Override
                public void onProgressUpdate(final Integer done, final Integer max) {
                    if (updateContentPackageBinaryTask == null || updateContentPackageBinaryTask.isCancelled()) {
                        return;
                    }
                    // The Integer arguments are unboxed here; a null value would throw.
                    updateCover(done, max);
                }

                @Override
                public void onFinishUpdate(ArResponse response, boolean isSuccessful) {
                    if (AppConstants.debugMode) {
                        Log.d(LOG_TAG, "Finished updating content.");
                    }
                    // A cancelled download still reports; it is no longer the task in the field
                    // then, so it neither clears that field nor fades the overlay of a newer
                    // update. (A task that fails at once reports before the field is set.)
                    if (updateContentPackageBinaryTask != binaryTask[0]) {
                        return;
                    }
                    updateContentPackageBinaryTask = null;
                    hideCover();
                }
            });
        } else {
            // With no binary to download, the animator's end listener calls hideCover instead of a
            // download's finish callback.
            simulateCoverLoading();
        }
    }

    /**
     * Cancel an pending or running update content task.
     */
    public void cancelUpdateContentPackage() {
        // A task that is already cancelled is neither cancelled again nor cleared by these checks.
        if (updateContentPackageTask != null && !updateContentPackageTask.isCancelled()) {
            updateContentPackageTask.cancel();
            updateContentPackageTask = null;
        }
        if (updateContentPackageCoverTask != null && !updateContentPackageCoverTask.isCancelled()) {
            updateContentPackageCoverTask.cancel();
            updateContentPackageCoverTask = null;
        }
        if (updateContentPackageBinaryTask != null && !updateContentPackageBinaryTask.isCancelled()) {
            updateContentPackageBinaryTask.cancel();
            updateContentPackageBinaryTask = null;
        }
        // Without its listener, the cancelled simulated run does not go on to hideCover.
        if (coverLoadingAnimator != null) {
            coverLoadingAnimator.removeAllListeners();
            coverLoadingAnimator.cancel();
            coverLoadingAnimator = null;
        }
        // Clearing the key lets the same key be requested again, and stops a fade that ends later
        // from reporting it, since hideCover's listener requires a non-null key.
        contentPackageKeyToUpdate = null;

        // coverView is null before onCreateView has run.
        if (coverView != null) {
            coverView.clearAnimation();
            // Cancelling the fade calls its onAnimationCancel, which sets that listener's
            // cancelled flag; the listener is then removed.
            coverView.animate().cancel();
            coverView.animate().setListener(null);
            coverView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the view.
     */
    private void showCover(String contentPackageKey) {
        // Get the contentPackage cover and make it visible
        Drawable imageDrawable = contentPackageManager.getContentPackageCover(contentPackageKey);
        // The cover is fetched once for each image view; the gray view's drawable is replaced by a
        // blurred bitmap below, while the colored view keeps what it gets here.
        Drawable imageDrawableForLogo = contentPackageManager.getContentPackageCover(contentPackageKey);
        if (null == imageDrawable) {
            // A package without a cover uses the placeholder in both views.
            imageDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.coverselector_cover_placeholder);
            imageDrawableForLogo = ContextCompat.getDrawable(getActivity(), R.drawable.coverselector_cover_placeholder);
        }

        // Alpha goes back to 1 because hideCover fades it to 0.
        coverView.setAlpha(1.0f);
        coverView.setVisibility(View.VISIBLE);

        final float scale = getResources().getDisplayMetrics().density;
        // For example, a maximum cover height of 200 dp at density 2.0 gives heightLogo = 400 px.
        heightLogo = (int) (AppConstants.MAX_COVER_HEIGHT * scale);
        widthLogo = (int) (AppConstants.MAX_COVER_WIDTH * scale);

        ViewGroup.LayoutParams lpBaw = logoBwImageView.getLayoutParams();
        lpBaw.width = widthLogo;
        lpBaw.height = heightLogo;

        logoBwImageView.setLayoutParams(lpBaw);
        logoBwImageView.setImageDrawable(imageDrawable);
        logoBwImageView.setAdjustViewBounds(true);

        ViewGroup.LayoutParams lpColor = logoImageView.getLayoutParams();
        lpColor.width = widthLogo;
        // The colored image starts at height 0 and grows over the blurred one as progress comes
        // in.
        lpColor.height = 0;

        logoImageView.setLayoutParams(lpColor);
        logoImageView.setImageDrawable(imageDrawableForLogo);
        logoImageView.setAdjustViewBounds(false);

        // The cast requires a BitmapDrawable; a cover of any other Drawable type throws
        // ClassCastException.
        Bitmap blurredBitmap = ImageUtils.blurImage(getActivity(), (BitmapDrawable) logoBwImageView.getDrawable());
        logoBwImageView.setImageBitmap(blurredBitmap);


        text.setText(contentPackageManager.getContentPackage(contentPackageKey).getTitle());
    }

    /**
     * Update the loading progress shown on the cover.
     */
    private void updateCover(int done, int max) {

        ViewGroup.LayoutParams lpColor = logoImageView.getLayoutParams();
        lpColor.width = widthLogo;

        // The float division keeps the fraction: with heightLogo 400, done 30 and max 120, the
        // colored view becomes 400 × 0.25 = 100 px high.
        float p = heightLogo * ((float) done / max);
        lpColor.height = (int) p;

        logoImageView.setLayoutParams(lpColor);
        logoImageView.requestLayout();

        // Truncates toward zero: 30 of 120 gives 25%, and 119 of 120 gives 99% until done reaches
        // max.
        int percentage = (int) (done * 100.0f / max);

        String progressTextValue = percentage + "%";

        if (progressText != null) {
            progressText.setText(progressTextValue);
        }
    }

    /**
     * Hide the view.
     */
    private void hideCover() {
        coverView.animate().
                setDuration(AppConstants.COVER_LOADING_DURATION_HIDE).
                alpha(0f).
                setListener(new AnimatorListenerAdapter() {

                    // One flag per fade, so a cancelled fade never reports while a later,
                    // uncancelled one can.
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        coverView.setVisibility(View.INVISIBLE);
                        // Reports only if the fade ran to its end, a listener is set and the key
                        // is still there; clearing the key then keeps a second end event from
                        // reporting again.
                        if (mCallback != null && !cancelled && contentPackageKeyToUpdate != null) {
                            mCallback.onContentPackageUpdated(contentPackageKeyToUpdate);
                            contentPackageKeyToUpdate = null;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                });
    }

    /**
     * Show a simulated loading progress on the cover without a real content updating (Used, when
     * no binary has to be updated.
     */
    private void simulateCoverLoading() {
        // Using heightLogo as the maximum makes each animated value a pixel height: at 400, a
        // value of 100 gives a 100 px fill and 25%.
        final int simulatedMax = heightLogo;
        // Kept in a field so cancelUpdateContentPackage can stop it.
        ValueAnimator anim = coverLoadingAnimator = ValueAnimator.ofInt(0, simulatedMax);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                updateCover(value, simulatedMax);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideCover();
            }
        });
        anim.setDuration(AppConstants.COVER_LOADING_DURATION_SIMULATION);
        anim.start();
    }

}
