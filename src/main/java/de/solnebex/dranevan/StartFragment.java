/*
 * Builds the start screen: two buttons that open other screens, a background image and a
 * RecyclerView of stored archives. Every resume reloads the archives from the content manager,
 * keeps the ten newest, blurs the background when any exist and asks the content manager to
 * refresh them. Swiping an item sideways deletes its content. A vertical swipe on the list slides
 * the button panel out or back in, and the shared scrollingAnimated flag ties that gesture to the
 * swipe-delete callbacks. Permission results, activity results and saved state are forwarded to
 * the permissions manager and the shared content processing object.
 */
package de.solnebex.dranevan;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.ContentResponse;
import de.dranevan.content.IContentManager;
import de.dranevan.content.IUpdateListener;
import de.solnebex.dranevan.utils.ImageUtils;
import de.solnebex.dranevan.utils.SwipeableRecyclerViewTouchListener;
import de.jdneuhaus.airhoists.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StartFragment extends Fragment implements View.OnClickListener {

    protected static final String LOG_TAG = "SCREEN_START";

    /**
     * Static, so every instance shares it; each onCreateView replaces it, and the result and state
     * callbacks below use whichever was created last.
     */
    private static StandardContentProcessing contentProcessing;
    private RecyclerView rv;
    /**
     * Null until the first resume that builds the list; rebuilt from scratch on each later resume,
     * so onResume checks it for both null and empty.
     */
    private List<Archive> archives;
    private TextView archivesTitle;

    protected TextView title = null;
    protected ViewGroup control = null;
    protected Button buttonControl1 = null;
    protected Button buttonControl2 = null;
    protected ImageView backgroundImageView = null;
    public View mainView;

    // App data
    private UserPermissionsManager userPermissionsManager = null;
    private IContentManager contentManager = null;
    private boolean scrollingArchivesDownward = false;
    /**
     * True from the start of the slide-out animation until the panel is shown again, either by a
     * downward swipe or by a swipe-delete that leaves the list end in view.
     */
    private boolean scrollingAnimated = false;
    private int vScrollOffset = 0;
    /**
     * Kept in a field so the next resume can remove it before adding a new one; otherwise each
     * resume would stack another swipe listener on the same RecyclerView.
     */
    private SwipeableRecyclerViewTouchListener swipeTouchListener;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The managers are fetched here because onResume, which runs after this, needs
        // contentManager to build the list.
        contentManager = A2MContentLib.instance().getContentManager();
        userPermissionsManager = UserPermissionsManager.getInstance();
        contentProcessing = new StandardContentProcessing(getActivity());

        mainView = initMainView(inflater, container);

        return mainView;
    }

    protected View initMainView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_start, container, false);

        control = (ViewGroup) v.findViewById(R.id.control);

        buttonControl1 = (Button) v.findViewById(R.id.control_1);
        buttonControl1.setTypeface(AppConstants.getTypefaceRegular());
        buttonControl1.setOnClickListener(this);
        buttonControl2 = (Button) v.findViewById(R.id.control_2);
        buttonControl2.setTypeface(AppConstants.getTypefaceRegular());
        buttonControl2.setOnClickListener(this);

        archivesTitle = (TextView) v.findViewById(R.id.ass_archive_title);
        backgroundImageView = (ImageView) v.findViewById(R.id.ass_background);

        // Setting this flag means the check in initArchiveSystem passes on every resume that
        // follows.
        UserSettingsManager.getInstance(getActivity()).setTutorialSplashscreenDone(true);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before the branch below, which reads the archives list this call rebuilds.
        initArchiveSystem(mainView);

        //Blur the default background image if there are archives, otherwise use the default background image.
        if(archives == null || archives.size() <= 0){
            backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.background));
            archivesTitle.setVisibility(View.INVISIBLE);
        }else{
            // The blur starts from the default background, so it is blurred once.
            backgroundImageView.setImageBitmap(ImageUtils.blurImage(getActivity(), (BitmapDrawable) getResources().getDrawable(R.drawable.background)));
            archivesTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only once the tutorial flag is set, and redoes all list setup on each call: new layout
     * manager, fresh data, new adapter and replaced touch listeners.
     */
    private void initArchiveSystem(View mainView) {
        if (UserSettingsManager.getInstance(getActivity()).getTutorialSplashscreenDone()) {

            rv = (RecyclerView) mainView.findViewById(R.id.rv);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(llm);

            // Tells the RecyclerView that adapter changes do not change its own size, so it can
            // skip a full relayout.
            rv.setHasFixedSize(true);

            initializeData();
            initializeAdapter();

            //Simple swipe; the listener of an earlier resume is removed
            rv.removeOnItemTouchListener(swipeTouchListener);
            swipeTouchListener =
                    new SwipeableRecyclerViewTouchListener(rv,
                            new SwipeableRecyclerViewTouchListener.SwipeListener() {

                                @Override
                                public boolean canSwipe(int position) {
                                    return true;
                                }

                                @Override
                                public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                    // Each dismissed position is looked up in the adapter's
                                    // archive list. That archive is marked removed and its stored
                                    // content deleted by key, then the adapter's filter is run
                                    // with an empty string. Positions arrive highest first.
                                    for (int position : reverseSortedPositions) {
                                        ArchiveRVAdapter adapter = (ArchiveRVAdapter) rv.getAdapter();

                                        String archiveContentKey = adapter.getAdapterArchives().get(position).getArchiveContentKey();
                                        adapter.getAdapterArchives().get(position).setRemoved();
                                        contentManager.deleteContent(archiveContentKey);
                                        adapter.getAllFilters().filter("");
                                    }

                                    // Compares the last fully visible position with the number of
                                    // contents still stored. For example, with 3 contents left and
                                    // position 3 fully visible, the panel is made visible, any
                                    // running animation is cancelled and scrollingAnimated is
                                    // reset, so a later upward swipe can hide it again.
                                    int lastVisiblePosition = findLastCompletelyVisibleItemPosition();
                                    List<String> archiveKeys = contentManager.getAllContentKeys();

                                    if (lastVisiblePosition >= contentManager.getContentList(archiveKeys).size()) {
                                        control.setVisibility(View.VISIBLE);
                                        buttonControl1.setVisibility(View.VISIBLE);
                                        buttonControl2.setVisibility(View.VISIBLE);

                                        control.clearAnimation();
                                        control.animate().cancel();
                                        control.animate().setListener(null);

                                        scrollingAnimated = false;
                                    }

                                    // -1 means no child is fully visible, for example once the
                                    // list is empty, so the unblurred background is restored.
                                    if (lastVisiblePosition < 0) {
                                        backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.background));
                                    }
                                }

                                @Override
                                public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                    // Same steps as a left swipe: mark removed, delete the
                                    // content, refilter, then restore the panel or the background
                                    // as needed.
                                    for (int position : reverseSortedPositions) {
                                        ArchiveRVAdapter adapter = (ArchiveRVAdapter) rv.getAdapter();

                                        String archiveContentKey = adapter.getAdapterArchives().get(position).getArchiveContentKey();
                                        adapter.getAdapterArchives().get(position).setRemoved();
                                        contentManager.deleteContent(archiveContentKey);
                                        adapter.getAllFilters().filter("");
                                    }

                                    int lastVisiblePosition = findLastCompletelyVisibleItemPosition();
                                    List<String> archiveKeys = contentManager.getAllContentKeys();

                                    if (lastVisiblePosition >= contentManager.getContentList(archiveKeys).size()) {
                                        control.setVisibility(View.VISIBLE);
                                        buttonControl1.setVisibility(View.VISIBLE);
                                        buttonControl2.setVisibility(View.VISIBLE);

                                        control.clearAnimation();
                                        control.animate().cancel();
                                        control.animate().setListener(null);

                                        scrollingAnimated = false;
                                    }

                                    if (lastVisiblePosition < 0) {
                                        backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.background));
                                    }
                                }
                            });

            rv.addOnItemTouchListener(swipeTouchListener);
            // The item touch listener above handles sideways swipes; this plain touch listener
            // watches vertical gestures for the panel. Setting it replaces the one from an earlier
            // resume.
            rv.setOnTouchListener(new MyTouchListener());
        }

    }

    private void initializeData() {

        archives = new ArrayList<Archive>();
        List<String> archiveKeys = contentManager.getAllContentKeys();

        // With no keys, archives stays an empty list and no update is requested.
        if (archiveKeys.size() > 0) {
            for (Content archive : contentManager.getContentList(archiveKeys)) {
                archives.add(new Archive(archive.getContentKey(), getActivity()));
            }
            //Only the last ten archives should be shown

            //Sort the archives by timestamp, newest first

            Collections.sort(archives, new Comparator<Archive>() {
                @Override
                public int compare(Archive o1, Archive o2) {
                    // Negating the comparison reverses the order: for timestamps 5 and 9,
                    // compareTo gives a negative value, negated to a positive one, so 9 sorts
                    // before 5.
                    return o1.getTimestamp().compareTo(o2.getTimestamp()) * -1;
                }
            });

            if (archives.size() > 10) {
                //Only take the first ten entries of the ArchiveList as the RV content.
                archives = archives.subList(0, 10);
            }

            //Start Update
            contentManager.updateContentList(archiveKeys, new IUpdateListener() {

                @Override
                public void onProgressUpdate(Integer progress, Integer outOf) {

                }

                @Override
                public void onFinishUpdate(ContentResponse response, boolean updateAvailable) {
                    // On success with new data, only the current adapter is redrawn; the archives
                    // list is not rebuilt until the next resume. Any other outcome is logged only
                    // in debug mode.
                    if (ContentResponse.Code.OK == response.getCode() && updateAvailable) {
                        // contents were updated successfully

                        //	update list
                        rv.getAdapter().notifyDataSetChanged();
                    } else if (AppConstants.debugMode) {
                        Log.i(LOG_TAG, response.getMessage());
                    }
                }
            });
        }
    }

    private void initializeAdapter() {
        // The adapter shows the archives list, sorted newest first and capped at ten; archives also
        // decides the background and title visibility in onResume.
        ArchiveRVAdapter adapter = new ArchiveRVAdapter(new ArrayList<String>(), contentProcessing, getActivity());
        adapter.getAdapterArchives().addAll(archives);
        rv.setAdapter(adapter);
    }

    public int findLastCompletelyVisibleItemPosition() {
        // Scans layout children from the last index down to 0, because -1 is exclusive, and
        // converts the first fully visible one to its adapter position. With no children the loop
        // never runs and -1 is returned.
        View child = findOneVisibleChild(rv.getLayoutManager().getChildCount() - 1, -1, true, false);
        return child == null ? -1 : rv.getChildAdapterPosition(child);
    }

    // Used in findLastCompletelyVisibleItemPosition()
    View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        // The helper measures along the axis the layout manager scrolls; the LinearLayoutManager
        // set up here is vertical.
        OrientationHelper helper;
        if (rv.getLayoutManager().canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(rv.getLayoutManager());
        } else {
            helper = OrientationHelper.createHorizontalHelper(rv.getLayoutManager());
        }

        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // Step direction: with fromIndex 4 and toIndex -1, the loop visits 4, 3, 2, 1, 0.
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = rv.getLayoutManager().getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // The child overlaps the padded visible area. For example, with start 0 and end 1000,
            // a child spanning 900 to 1100 overlaps, but it fails the full-visibility test below.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        // Null unless a partly visible child was accepted as a fallback.
        return partiallyVisible;
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent, but a view id can match only one of them.
        int id = v.getId();

        if (id == R.id.control_1) {
            startContentPackageListScreen();
        }
        if (id == R.id.control_2) {
            startArchiveScreen();
        }
    }

    public void startContentPackageListScreen() {
        Intent i = new Intent(getActivity(), ContentPackageListActivity.class);
        startActivity(i);
        // Applied straight after startActivity so the new screen slides in from the right.
        getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    public void startARScreen() {
        // The host activity must be a MainActivity, or this cast throws.
        final MainActivity ma = (MainActivity) getActivity();

        userPermissionsManager.requestServicePermissionsFor(ma, UserPermissionsManager.SERVICE_GEO_CAMERA_SAVE, new UserPermissionsManager.UserPermissionsManagerListener() {
            @Override
            public void onUserPermissionsRequest(ArrayList<String> permissionsSuccess, ArrayList<String> permissionsNeedExplain, ArrayList<String> permissionsDenied) {
                // If any of the three permissions is denied, a rationale toast is shown and
                // nothing starts.
                if (permissionsDenied.contains(Manifest.permission.CAMERA) || permissionsDenied.contains(Manifest.permission.ACCESS_FINE_LOCATION) || permissionsDenied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(ma, R.string.permission_div_rationale, Toast.LENGTH_LONG).show();
                    return;
                }

                // Opens the AR screen only when all three are granted. If some merely need
                // explanation, nothing happens. The catalog key falls back to the app default when
                // the settings have none.
                if (permissionsSuccess.containsAll(Arrays.asList(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}))) {
                    String catalogKey = UserSettingsManager.getInstance(ma).getCatalogKey();

                    if (catalogKey == null) {
                        catalogKey = AppConstants.AR_CATALOG_KEY;
                    }

                    ma.startARScreen(catalogKey, null);
                }
            }
        });
    }

    public void startArchiveScreen() {

        ((MainActivity) getActivity()).startArchiveActivity();
    }

    @SuppressWarnings("unused")
    private void startCatalogListScreen() {
        Intent i = new Intent(getActivity(), CatalogListActivity.class);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Passes results on so the listener given in startARScreen gets called.
        userPermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful camera results reach the helper; cancelled or other requests are
        // ignored.
        if (requestCode == CameraIntentHelper.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            contentProcessing.mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shared content processing object stores its own state in the same bundle after the
        // fragment's.
        contentProcessing.onSaveInstanceState(outState);
    }


    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Not a Fragment callback, so this restores state only when something calls it explicitly.
        contentProcessing.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Tracks one vertical gesture: it records Y on ACTION_DOWN and compares it with Y on
     * ACTION_UP. Moves over 20 dp toggle the button panel.
     */
    private final class MyTouchListener implements View.OnTouchListener {

        private float yDown = 0;
        private float yUp = 0;
        /**
         * Read when the listener is built during onResume, so the fragment must be attached by
         * then.
         */
        private float displayDensity = getResources().getDisplayMetrics().density;

        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Get movement or swipe
                yDown = motionEvent.getY();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                yUp = motionEvent.getY();

                //Check for swipe down: show the controls again
                if (yUp - yDown > 20 * displayDensity && scrollingAnimated && control.getVisibility() == View.GONE) {
                    control.setVisibility(View.VISIBLE);
                    buttonControl1.setVisibility(View.VISIBLE);
                    buttonControl2.setVisibility(View.VISIBLE);

                    control.clearAnimation();
                    scrollingAnimated = false;
                    return true;
                }

                //Check for swipe up: slide the controls out
                if (yDown - yUp > 20 * displayDensity && !scrollingAnimated && contentManager.getAllContentKeys().size() > 0) {

                    // Set before the animation starts so further upward swipes during the 800 ms
                    // do not restart it.
                    scrollingAnimated = true;

                    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding happens only after the slide ends, so the panel stays visible
                            // while it moves.
                            control.setVisibility(View.GONE);
                            buttonControl1.setVisibility(View.GONE);
                            buttonControl2.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };

                    // Moves the panel 200 dp down. Fill-after holds it there until clearAnimation,
                    // which the show paths call.
                    TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 200 * displayDensity);
                    translate.setFillEnabled(true);
                    translate.setFillAfter(true);
                    translate.setDuration(800);
                    translate.setAnimationListener(animationListener);
                    control.startAnimation(translate);

                    return true;
                }
            }

            // Any other gesture is not consumed, so the RecyclerView still scrolls normally.
            return false;
        }
    }
}
