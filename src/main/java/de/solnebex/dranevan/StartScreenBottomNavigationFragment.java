/*
 * Start screen inside MainActivity: it inflates a layout whose bottom sheet holds six navigation
 * buttons, and on each resume rebuilds a list of at most ten stored content items, newest first,
 * taken from the content manager. Swiping a list row away deletes that content from the manager.
 * Vertical flicks on the list slide the button panel out of view or bring it back, and the
 * scrollingAnimated flag, shared by the swipe callbacks and the touch listener, tracks whether the
 * panel is hidden. Button clicks start other activities or web fragments, some only after a
 * runtime permission request. Camera results and saved state are forwarded to a shared
 * StandardContentProcessing instance. onCreateView must run before onResume, since it sets the
 * fields that the list code and the handlers read.
 */
package de.solnebex.dranevan;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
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
import android.widget.RelativeLayout;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment is itself the click listener for the six control buttons; onClick dispatches on the
 * view id.
 */
public class StartScreenBottomNavigationFragment extends Fragment implements View.OnClickListener
{

    //--------------------------------------------------------------------------
    //  Constants and enums
    //--------------------------------------------------------------------------

    protected final static String LOG_TAG                   = "SCREEN_START";

    public final static String URL_NEWSLETTER_LANDINGPAGE   = "https://content.example/app/sites/?id=newsletter";

    /**
     * Opened by startNewsScreen in a web fragment titled with the text of the fourth button.
     */
    public final static String URL_NEWS_LANDINGPAGE         = "https://content.example/app/sites/?id=news_extern";

    //--------------------------------------------------------------------------
    //  Variables
    //--------------------------------------------------------------------------

    protected TextView title                                = null;
    /**
     * Panel holding the buttons; an upward flick on the list hides it, and a downward flick or a
     * swipe-dismiss near the list end shows it again.
     */
    protected ViewGroup control                             = null;
    protected Button buttonControl1                         = null;
    protected Button buttonControl2                         = null;
    protected Button buttonControl3                         = null;
    protected Button buttonControl4                         = null;
    protected Button buttonControl5                         = null;
    protected Button buttonControl6                         = null;
    protected ViewGroup chevronPanel                        = null;
    protected ImageView chevronImage                        = null;
    protected ImageView backgroundImageView                 = null;
    /**
     * Behavior of the bottom sheet layout; the chevron panel toggles it between collapsed and
     * expanded.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    private UserPermissionsManager userPermissionsManager   = null;

    /**
     * Static, so all instances share one reference, and each onCreateView replaces it;
     * onActivityResult and the state methods use the instance created last.
     */
    private static StandardContentProcessing contentProcessing;
    private IContentManager contentManager                  = null;
    public View mainView;
    /**
     * Null until initArchiveSystem first builds it; after that it holds the sorted, capped list
     * copied into the adapter on each resume.
     */
    private List<Archive> archives;
    private TextView archivesTitle;
    private RecyclerView rv;
    private boolean scrollingArchivesDownward = false;
    /**
     * True from the start of the hide animation until the panel is shown again; it blocks a second
     * hide and allows the show gesture.
     */
    private boolean scrollingAnimated = false;
    private int vScrollOffset = 0;
    /**
     * Kept so the listener added by an earlier resume can be removed first; otherwise every resume
     * would stack another swipe handler on the same RecyclerView.
     */
    private SwipeableRecyclerViewTouchListener swipeTouchListener;

    //--------------------------------------------------------------------------
    //  Lifecycle
    //--------------------------------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Library singleton's content manager; list building, deletion and updates all go through
        // it.
        contentManager = A2MContentLib.instance().getContentManager();

        userPermissionsManager = UserPermissionsManager.getInstance();

        // init contentprocessing
        contentProcessing = new StandardContentProcessing(getActivity());

        // initMainView sets the view fields that onResume and the touch handlers read, so it has
        // to run here before any resume.
        mainView = initMainView(inflater, container);

        return mainView;
    }

    protected View initMainView(final LayoutInflater inflater, final ViewGroup container)
    {
        View pv = inflater.inflate(R.layout.fragment_bottom_navigation_start, container, false);

        control = (ViewGroup) pv.findViewById(R.id.control);

        chevronPanel = (ViewGroup) pv.findViewById(R.id.bnb_chevron_panel);
        chevronImage = (ImageView) pv.findViewById(R.id.bnb_chevron_image);

        // init the bottom sheet behavior
        RelativeLayout layoutBottomSheet = (RelativeLayout) pv.findViewById(R.id.linear_layout_bottom_sheet);
        // BottomSheetBehavior.from throws if the layout's parent is not a CoordinatorLayout or the
        // layout has no BottomSheetBehavior.
        mBottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                // Only the two settled states change the chevron; dragging, settling and hidden
                // leave the image as it was.
                switch (newState) {

                    case BottomSheetBehavior.STATE_EXPANDED:

                        chevronImage.setImageResource(R.drawable.chevron_down);

                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:

                        chevronImage.setImageResource(R.drawable.chevron_up);

                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // init menu buttons on expanded view

        buttonControl1                      = (Button) pv.findViewById(R.id.control_1);
        buttonControl1.setTypeface(AppConstants.getTypefaceRegular());
        buttonControl1.setOnClickListener(this);

        buttonControl2                      = (Button) pv.findViewById(R.id.control_2);
        buttonControl2.setTypeface(AppConstants.getTypefaceRegular());
        buttonControl2.setOnClickListener(this);

        buttonControl3                      = (Button) pv.findViewById(R.id.control_3);
        buttonControl3.setTypeface(AppConstants.getTypefaceRegular());
        buttonControl3.setOnClickListener(this);

        buttonControl4                      = (Button) pv.findViewById(R.id.control_4);
        buttonControl4.setTypeface(AppConstants.getTypefaceRegular());
        buttonControl4.setOnClickListener(this);

        buttonControl5                      = (Button) pv.findViewById(R.id.control_5);
        buttonControl5.setTypeface(AppConstants.getTypefaceRegular());
        buttonControl5.setOnClickListener(this);

        buttonControl6                      = (Button) pv.findViewById(R.id.control_6);
        buttonControl6.setTypeface(AppConstants.getTypefaceRegular());
        buttonControl6.setOnClickListener(this);

        chevronPanel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles only from a settled state, so a click while the sheet is dragging or
                // settling does nothing.
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Initial chevron, set directly because the callback fires only on later state changes.
        chevronImage.setImageResource(R.drawable.chevron_down);

        archivesTitle = (TextView) pv.findViewById(R.id.ass_archive_title);

        backgroundImageView = (ImageView) pv.findViewById(R.id.ass_background);

        // initArchiveSystem builds the list only when this flag reads true, and this call sets it
        // during onCreateView.
        UserSettingsManager.getInstance(getActivity()).setTutorialSplashscreenDone(true);

        return pv;
    }

    public void startNewsScreen()
    {
        final MainActivity activity = (MainActivity) getActivity();

        // The web fragment's title is the news button's current label.
        activity.startWebFragment(buttonControl4.getText().toString(), URL_NEWS_LANDINGPAGE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Data, adapter and listeners are rebuilt on each resume, so content added or deleted
        // elsewhere shows when the user returns to this screen.
        initArchiveSystem(mainView);

        // archives is still null if the list has never been built; that case takes the default
        // background. Otherwise the default background is blurred, so it is blurred only once.
        if(archives != null && archives.size() > 0) {
            // The cast requires the background resource to load as a BitmapDrawable.
            backgroundImageView.setImageBitmap(ImageUtils.blurImage(getActivity(), (BitmapDrawable) getResources().getDrawable(R.drawable.background)));
            archivesTitle.setVisibility(View.VISIBLE);
        } else {
            backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.background));
            archivesTitle.setVisibility(View.INVISIBLE);
        }
    }

    private void initArchiveSystem(View root) {
        // When the flag is false nothing is rebuilt, and rv, the adapter and the listeners keep
        // their earlier state.
        if(UserSettingsManager.getInstance(getActivity()).getTutorialSplashscreenDone()) {
            // init Recycler View
            rv = (RecyclerView) root.findViewById(R.id.rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(layoutManager);
            // Tells RecyclerView that adapter changes never resize the view itself, so it can skip
            // a relayout of its parent.
            rv.setHasFixedSize(true);

            /**
             * SWIPEABLE RECYCLERVIEW
             */

            initializeData();
            initializeAdapter();

            // Create Listener that handles swipe actions; the one of an earlier resume is removed
            rv.removeOnItemTouchListener(swipeTouchListener);
            // The listener sends horizontal row swipes to the callbacks below; canSwipe returns
            // true for every position, so any row can be dismissed.
            swipeTouchListener =
                    new SwipeableRecyclerViewTouchListener(rv,
                            new SwipeableRecyclerViewTouchListener.SwipeListener() {
                                @Override
                                public boolean canSwipe(int position) {
                                    return true;
                                }

                                @Override
                                public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {

                                    // For each dismissed position, the archive is marked removed
                                    // and its content key is deleted from the manager before the
                                    // filter refresh.
                                    for (int position : reverseSortedPositions) {
                                        ArchiveRVAdapter adapter = (ArchiveRVAdapter) rv.getAdapter();
                                        String contentKey = adapter.getAdapterArchives().get(position).getArchiveContentKey();
                                        adapter.getAdapterArchives().get(position).setRemoved();
                                        contentManager.deleteContent(contentKey);
                                        // invoke Filter's method to update archives list
                                        adapter.getAllFilters().filter("");
                                    }
                                    // The result is -1 when no row is fully visible. If the last
                                    // fully visible position is at or past the number of items
                                    // still in the manager, the panel is shown again, any running
                                    // hide animation and its listener are dropped, and
                                    // scrollingAnimated is cleared. Example: with three items left
                                    // and the last full row at position 3, 3 >= 3 restores the
                                    // panel.
                                    int lastVisibleItemPos = findLastCompletelyVisibleItemPosition();
                                    List<String> allArchives = contentManager.getAllContentKeys();
                                    if (lastVisibleItemPos >= contentManager.getContentList(allArchives).size()) {
                                        control.setVisibility(View.VISIBLE);
                                        buttonControl1.setVisibility(View.VISIBLE);
                                        buttonControl2.setVisibility(View.VISIBLE);
                                        control.clearAnimation();
                                        control.animate().cancel();
                                        control.animate().setListener(null);
                                        scrollingAnimated = false;
                                    }
                                    // A negative position means no row is fully visible, which is
                                    // taken as an empty list, so the unblurred default background
                                    // returns.
                                    if(lastVisibleItemPos < 0){
                                        backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.background));
                                    }
                                }

                                @Override
                                public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                    // Same steps as the left swipe; both directions delete the
                                    // content.
                                    for (int position : reverseSortedPositions) {
                                        ArchiveRVAdapter adapter = (ArchiveRVAdapter) rv.getAdapter();
                                        String contentKey = adapter.getAdapterArchives().get(position).getArchiveContentKey();
                                        adapter.getAdapterArchives().get(position).setRemoved();
                                        contentManager.deleteContent(contentKey);
                                        // invoke Filter's method to update archives list
                                        adapter.getAllFilters().filter("");
                                    }
                                    int lastVisibleItemPos = findLastCompletelyVisibleItemPosition();
                                    List<String> allArchives = contentManager.getAllContentKeys();
                                    if (lastVisibleItemPos >= contentManager.getContentList(allArchives).size()) {
                                        control.setVisibility(View.VISIBLE);
                                        buttonControl1.setVisibility(View.VISIBLE);
                                        buttonControl2.setVisibility(View.VISIBLE);
                                        control.clearAnimation();
                                        control.animate().cancel();
                                        control.animate().setListener(null);
                                        scrollingAnimated = false;
                                    }
                                    if(lastVisibleItemPos < 0){
                                        backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.background));
                                    }
                                }
                            });
            rv.addOnItemTouchListener(swipeTouchListener);
            rv.setOnTouchListener(new MyTouchListener());
        }
    }

    /**
     * SWIPEABLE RECYCLERVIEW Code Begin
     */
    private final class MyTouchListener implements View.OnTouchListener {
        /**
         * The touch's y at down and at up; only their difference is used.
         */
        private float yDown = 0;
        private float yUp = 0;

        /**
         * Read once when the listener is created. It scales the 20 dp threshold to pixels, for
         * example 40 px at density 2.0.
         */
        private float displayDensity = getResources().getDisplayMetrics().density;

        @Override
        public boolean onTouch(View anyView, MotionEvent pMotionEvent) {
            if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                yDown = pMotionEvent.getY();
            }
            else if (pMotionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                yUp = pMotionEvent.getY();

                // A downward drag longer than the threshold while the panel is hidden shows it
                // again and consumes the event.
                if (yUp - yDown > 20 * displayDensity && scrollingAnimated)
                {
                    if (control.getVisibility() == View.GONE) {

                        control.setVisibility(View.VISIBLE);
                        buttonControl1.setVisibility(View.VISIBLE);
                        buttonControl2.setVisibility(View.VISIBLE);
                        control.clearAnimation();
                        scrollingAnimated = false;

                        return true;
                    }
                }
                else if (yDown - yUp > 20 * displayDensity && !scrollingAnimated)
                {
                    // An upward drag hides the panel only while the manager holds content; with
                    // nothing stored, the panel stays.
                    if (contentManager.getAllContentKeys().size() > 0) {

                        // Set before the animation starts, so a second upward flick during the 800
                        // ms cannot start another one.
                        scrollingAnimated = true;

                        Animation.AnimationListener listener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                control.setVisibility(View.GONE);
                                buttonControl1.setVisibility(View.GONE);
                                buttonControl2.setVisibility(View.GONE);
                            }
                        };

                        // Slides the panel down by 200 dp, which is 400 px at density 2.0, over
                        // 800 ms. Fill-after holds it at the end position until onAnimationEnd
                        // sets it GONE.
                        final Animation anim = new TranslateAnimation(0,0,0, (displayDensity * 200));
                        anim.setFillEnabled(true);
                        anim.setFillAfter(true);
                        anim.setDuration(800);
                        anim.setAnimationListener((listener));
                        control.startAnimation(anim);

                        return true;
                    }
                }
            }
            // Returning false for every other event lets the RecyclerView scroll normally.
            return false;
        }
    }

    /**
     * Rebuilds archives from scratch on each call; the list stays empty when the manager has no
     * keys.
     */
    private void initializeData(){
        //init archives list
        archives = new ArrayList<>();

        List<String> allArchiveKeys = contentManager.getAllContentKeys();
        if(allArchiveKeys.size() > 0){
            List<Content> allArchiveContents = contentManager.getContentList(allArchiveKeys);
            for(Content mContent  : allArchiveContents){
            // One Archive is built from each Content's key.
            archives.add(new Archive(mContent.getContentKey(), getActivity()));
            }

            //Sort archives due to their timestamp
            Collections.sort(archives, new Comparator<Archive>() {
                @Override
                public int compare(Archive o1, Archive o2) {
                    // Reverses timestamp order so newer entries come first: for timestamps 5 and
                    // 9, compareTo gives a negative value, which becomes positive and places 9
                    // before 5.
                    return o1.getTimestamp().compareTo(o2.getTimestamp()) * -1; // multiplied by -1 to sort newest first
                }
            });

            // cut the list when it holds more than 10 entries
            if( archives.size() > 10 ) {
                // subList keeps indexes 0 to 9, ten entries, as a view backed by the sorted list.
                archives = archives.subList(0, 10);
            }

            // Update of all received archives
            contentManager.updateContentList(allArchiveKeys, new IUpdateListener() {
                @Override
                public void onProgressUpdate(Integer progress, Integer total) {

                }

                @Override
                public void onFinishUpdate(ContentResponse contentResponse, boolean updateNecessary) {
                    // The adapter is notified only when the update succeeded and reported a
                    // change; other outcomes are only logged, and only in debug mode. rv is
                    // assigned in initArchiveSystem before this method runs.
                    if(ContentResponse.Code.OK == contentResponse.getCode() && updateNecessary) {
                        rv.getAdapter().notifyDataSetChanged();  // Notify adapter with appropriate method
                    } else {
                        if (AppConstants.debugMode)
                        {
                            Log.i(LOG_TAG, contentResponse.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void initializeAdapter(){
        // The adapter shows the archives list, sorted newest first and capped at ten.
        ArchiveRVAdapter adapter = new ArchiveRVAdapter(new ArrayList<String>(), contentProcessing, getActivity());
        // addAll copies the current entries, so the adapter's list does not follow later
        // reassignments of archives until the next resume.
        adapter.getAdapterArchives().addAll(archives);
        rv.setAdapter(adapter);
    }

    /**
     * Searches from the last attached child back to the first and returns the adapter position of
     * the first child that lies fully inside the padded area. It returns -1 when no child
     * qualifies, including an empty list.
     */
    public int findLastCompletelyVisibleItemPosition()
    {
        final View child = findOneVisibleChild(rv.getLayoutManager().getChildCount() - 1, -1,
                true/*completelyVisible*/, false);

        return child == null ? -1 : rv.getChildAdapterPosition(child);
    }

    /**
     * Walks the children from fromIndex towards toIndex, which is excluded, stepping +1 or -1 by
     * direction. It measures with a vertical or horizontal helper to match the layout manager.
     */
    View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible)
    {
        OrientationHelper helper;

        if (rv.getLayoutManager().canScrollVertically())
        {
            helper = OrientationHelper.createVerticalHelper(rv.getLayoutManager());
        }
        else
        {
            helper = OrientationHelper.createHorizontalHelper(rv.getLayoutManager());
        }

        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;

        for (int i = fromIndex; i != toIndex; i += next)
        {
            final View child = rv.getLayoutManager().getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);

            // A child counts as visible when it overlaps the range start to end. Example: with
            // area 0..1000, a child at 900..1100 overlaps but is not complete; it is returned only
            // when completelyVisible is false, or kept as a fallback when acceptPartiallyVisible
            // is set.
            if (childStart < end && childEnd > start)
            {
                if (completelyVisible)
                {
                    if (childStart >= start && childEnd <= end)
                    {
                        return child;
                    }
                    else if (acceptPartiallyVisible && partiallyVisible == null)
                    {
                        partiallyVisible = child;
                    }
                }
                else
                {
                    return child;
                }
            }
        }

        // Null when no child qualified; otherwise the first partly visible child, when that was
        // allowed.
        return partiallyVisible;
    }

    /**
     * SWIPEABLE RECYCLERVIEW Code End
     */

    @Override
    public void onClick(View view)
    {
        // The id checks are independent ifs, and a view id can match at most one of them.
        final int mID = view.getId();

        // start content list screen
        if (mID == R.id.control_1)
        {
            startContentPackageListScreen();
        }
        // start virtual reality screen
        if (mID == R.id.control_2)
        {
            startVirtualRealityScreen();
        }
        // start archive screen
        if (mID == R.id.control_3)
        {
            startArchiveScreen();
        }
        // start news screen
        if (mID == R.id.control_4)
        {
            startNewsScreen();
        }
        // start newsletter screen
        if (mID == R.id.control_5)
        {
            startNewsletterScreen();
        }
        // start barcodescanner screen
        if (mID == R.id.control_6)
        {
            // A permanent camera denial shows the rationale and stops. A denial that can still be
            // asked again does nothing. Only a granted camera permission starts the scanner
            // with the two extras.
            userPermissionsManager.requestServicePermissionsFor(getActivity(), UserPermissionsManager.SERVICE_CAMERA, new UserPermissionsManager.UserPermissionsManagerListener()
            {
                @Override
                public void onUserPermissionsRequest(ArrayList<String> grantedPermissions, ArrayList<String> deniedPermissions, ArrayList<String> blockedPermissions)
                {
                    // check for permission denied and show rationale
                    if (blockedPermissions.contains(Manifest.permission.CAMERA))
                    {
                        Toast.makeText(getActivity(), R.string.permission_camera_rationale, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // camera permission granted -> call barcode
                    if (grantedPermissions.contains(Manifest.permission.CAMERA) )
                    {
                        // load barcode activity
                        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                        // Extras go to the scanner under these exact keys: autofocus on, flash
                        // off.
                        intent.putExtra("AutoFocus", true);
                        intent.putExtra("UseFlash", false);

                        startActivity(intent);

                        // The slide transition has to follow startActivity so that it applies to
                        // the new activity.
                        getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                    }
                }
            });
        }
    }

    //------------------------------------------------------
    //  UI Navigation Methods
    //------------------------------------------------------

    public void startContentPackageListScreen()
    {
        Intent intent = new Intent(getActivity(), ContentPackageListActivity.class);
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    public void startARScreen()
    {
        final MainActivity activity = (MainActivity) getActivity();

        // Requests camera, fine location and storage together as one service set.
        userPermissionsManager.requestServicePermissionsFor(activity,UserPermissionsManager.SERVICE_GEO_CAMERA_SAVE,new UserPermissionsManager.UserPermissionsManagerListener()
        {
            @Override
            public void onUserPermissionsRequest(ArrayList<String> granted, ArrayList<String> denied, ArrayList<String> deniedPermanent)
            {
                // check if all requested permissions granted
                if (deniedPermanent.contains(Manifest.permission.CAMERA)|| deniedPermanent.contains(Manifest.permission.ACCESS_FINE_LOCATION) || deniedPermanent.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // If any of the three is permanently denied, one rationale toast is shown.
                    // Otherwise the AR screen opens only when all three are granted, and a plain
                    // denial does nothing.
                    Toast.makeText(getActivity(), R.string.permission_div_rationale, Toast.LENGTH_LONG).show();
                }
                else if (granted.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                {
                    // use the last stored catalog, falling back to the default AR catalog
                    String catalogKey = UserSettingsManager.getInstance(activity).getCatalogKey();

                    // Null means no catalog key has been stored yet.
                    if(catalogKey == null)
                    {
                        catalogKey = AppConstants.AR_CATALOG_KEY;
                    }

                    activity.startARScreen(catalogKey, null);
                }
            }
        });
    }

    public void startArchiveScreen()
    {
        ((MainActivity)getActivity()).startArchiveActivity();
    }

    public void startVirtualRealityScreen()
    {
        ((MainActivity)getActivity()).startVirtualRealityActivity();
    }

    public void startNewsletterScreen()
    {
        final MainActivity activity = (MainActivity) getActivity();

        // The title comes from title_section4. The URL is AppConstants.URL_FEEDBACK with the
        // customer code substituted into its placeholder by MessageFormat.
        activity.startWebFragment(getString(R.string.title_section4), MessageFormat.format(AppConstants.URL_FEEDBACK, A2MContentLib.instance().getCustomerCode()));
    }

    private void startCatalogListScreen()
    {
        Intent intent = new Intent(getActivity(), CatalogListActivity.class);
        startActivity(intent);

        // Same slide-in transition as the other activity starts.
        getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    //--------------------------------------------------------------------------
    //  User permissions
    //  >>>
    //      - i.e. used for Barcode Scanner
    //  <<<
    //--------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
		// Forwards results so the manager can finish its pending request and call the listener
		// passed in onClick or startARScreen.
		userPermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    //--------------------------------------------------------------------------
    //  Camera callback
    //  >>>
    //      - needed for handling picture capture
    //  <<<
    //--------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results for the camera helper's request code are forwarded;
        // cancellations and other request codes are dropped.
        if (requestCode == CameraIntentHelper.REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            // forward to the content processing instance
            contentProcessing.mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    //--------------------------------------------------------------------------
    //  Saving instance state
    //  >>>
    //      - needed for handling picture capture
    //  <<<
    //--------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores the shared content processing's state in the same bundle, for picture capture to
        // resume after recreation.
        contentProcessing.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle myState)
    {
        // Counterpart of onSaveInstanceState. Fragment has no such callback, so the caller must
        // invoke it with the bundle saved there.
        contentProcessing.onRestoreInstanceState(myState);
    }
}
