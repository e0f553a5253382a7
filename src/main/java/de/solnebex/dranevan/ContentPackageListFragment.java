/*
 * Shows the content packages of the current catalog, or only its favorites, as a list with header
 * rows and a search filter on titles. When the full list is shown and a previously opened package
 * is still in the catalog, that package is pinned under its own header above the rest. onResume
 * reads the catalog and last package from the user settings and installs an empty adapter. It then
 * either runs a catalog update behind a progress dialog or builds the real adapter at once. A
 * tapped package is saved as the last one and, once camera, location and storage permissions are
 * granted, opens the augmented reality screen.
 */
package de.solnebex.dranevan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.ContentPackage;
import de.dranevan.ar.IA2MTask;
import de.dranevan.ar.IContentPackageManager;
import de.dranevan.ar.IUpdateListener;
import de.jdneuhaus.airhoists.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class provides a fragment with the list of all content packages for the selected catalog or
 * the list of all favorite content packages.
 */
public class ContentPackageListFragment extends ListFragment implements SearchView.OnQueryTextListener {

    /**
     * Tag for the error logged when a row's package cannot be resolved.
     */
    protected static final String LOG_TAG = "CONTENTPACKAGELIST";

    /**
     * Argument key read in onResume; when it is true, favorites are listed and no catalog update
     * is started.
     */
    public static final String EXTRA_IS_FAVORITE = "EXTRA_IS_FAVORITE";

    /**
     * Host activity, cast and stored in onAttach, so it must be a FragmentActivity.
     */
    protected FragmentActivity mActivity;

    private IContentPackageManager contentPackageManager = null;

    /**
     * Non-null only while a catalog update is running, because the update listener clears it on
     * finish.
     */
    private IA2MTask updateAllContentPackagesTask = null;

    private ContentPackageListAdapter contentPackageListAdapter = null;

    private SearchView searchView;

    public UserPermissionsManager userPermissionsManager = null;

    /**
     * Falls back to AppConstants.AR_CATALOG_KEY when the user settings hold no catalog.
     */
    private String catalogKey = null;

    /**
     * Key of the package opened last, checked against the catalog in each onResume. When set, the
     * full list grows by a pinned row and a second header.
     */
    private String lastContentPackageKey = null;

    private Boolean isFavoriteListSelected = false;

    /**
     * Starts true and turns false after the first load, so only the first onResume of this
     * instance runs the catalog update.
     */
    private Boolean isUpdateNeeded = true;

    private OnContentPackageSelectedListener mCallback;


    @Override
    public boolean onQueryTextSubmit(String query) {
        // hide the keyboard and clear the searchview Focus;
        searchView.clearFocus();
        return true;
    }

    /**
     * Needs the adapter to exist, which onResume guarantees; an empty query filters with "" so
     * every package matches again.
     */
    @Override
    public boolean onQueryTextChange(String searchString) {

        if (searchString != null && !searchString.isEmpty()) {
            contentPackageListAdapter.getFilter().filter(searchString);
            contentPackageListAdapter.searchString = searchString;
        } else {
            contentPackageListAdapter.getFilter().filter("");
            contentPackageListAdapter.searchString = null;
        }

        return true;
    }

    /**
     * ListFragment expects this layout to hold a ListView with the id android.R.id.list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_contentpackage_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Wires an appcompat SearchView to the same filtering as onQueryTextChange; the adapter null
     * check covers calls made before onResume has built an adapter.
     */
    public void setSearchView(android.support.v7.widget.SearchView view) {
        if (view != null) {
            view.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    ((ContentPackageListActivity) getActivity()).getSearchView().clearFocus();
                    // Returning false lets the SearchView go on with its own handling of the
                    // event.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String searchString) {

                    if (contentPackageListAdapter != null) {
                        if (searchString != null && !searchString.isEmpty()) {
                            contentPackageListAdapter.getFilter().filter(searchString);
                            contentPackageListAdapter.searchString = searchString;
                        } else {
                            contentPackageListAdapter.getFilter().filter("");
                            contentPackageListAdapter.searchString = null;
                        }
                    }

                    return false;
                }
            });

            // Keeps the view expanded, then clears any text without submitting and drops focus so
            // the keyboard does not open.
            view.setIconifiedByDefault(false);
            view.setQuery("", false);
            view.clearFocus();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Get content package manager
        contentPackageManager = A2MArLib.instance().getContentPackageManager();

        // Get user permission manager
        userPermissionsManager = UserPermissionsManager.getInstance();

        UserSettingsManager userSettingsManager = UserSettingsManager.getInstance(mActivity);
        catalogKey = userSettingsManager.getCatalogKey();
        if (catalogKey == null) catalogKey = AppConstants.AR_CATALOG_KEY;

        // getArguments must be non-null here; a missing flag reads as false, which selects the
        // full list.
        isFavoriteListSelected = getArguments().getBoolean(EXTRA_IS_FAVORITE);

        // A stored key whose package is no longer in the catalog is cleared and saved back as
        // null. getItem therefore resolves the pinned row only for a package that was found at
        // this point.
        lastContentPackageKey = userSettingsManager.getContentPackageKey();
        if (lastContentPackageKey != null) {
            ContentPackage contentPackage = contentPackageManager.getContentPackageByCatalog(lastContentPackageKey, catalogKey);
            if (contentPackage == null) {
                lastContentPackageKey = null;
                userSettingsManager.setContentPackageKey(lastContentPackageKey);
            }
        }

        // Empty adapter for ContentPackageListAdapter
        initializeNullAdapter();


        // On first resume of the full list, the update runs behind a dialog the user cannot
        // dismiss; in every other case the adapter is built from the manager's current data.
        if (!isFavoriteListSelected && isUpdateNeeded) {
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setTitle(getString(R.string.contentpackage_main_list));
            progressDialog.setMessage(getString(R.string.contentpackage_list_loading));
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            updateAllContentPackagesTask = contentPackageManager.updateContentPackagesByCatalog(catalogKey, new IUpdateListener() {
                @Override
                public void onFinishUpdate(ArResponse response, boolean success) {
                    // Runs whether or not the update succeeded, so the list is rebuilt from
                    // whatever the manager holds and the dialog always closes.
                    updateAllContentPackagesTask = null;
                    initializeAdapter();
                    progressDialog.dismiss();
                    isUpdateNeeded = false;
                }

                @Override
                public void onProgressUpdate(Integer value, Integer max) {

                }
            });

        } else {
            initializeAdapter();
            isUpdateNeeded = false;
        }

        // Refreshes whichever adapter is current and rebuilds the options menu of the host.
        if (contentPackageListAdapter != null) {
            contentPackageListAdapter.notifyDataSetChanged();
            mActivity.invalidateOptionsMenu();
        }

    }

    public void initializeNullAdapter() {

        // insert empty list
        List<ContentPackage> emptyArray = new ArrayList<ContentPackage>();

        // Create an adapter for the list view
        contentPackageListAdapter = new ContentPackageListAdapter(mActivity, R.layout.row_contentpackage_list, emptyArray);

        setListAdapter(contentPackageListAdapter);
    }

    /**
     * Replaces the adapter with a new one, which starts unfiltered with a null search string.
     */
    public void initializeAdapter() {

        List<ContentPackage> contentPackageList = null;
        if (isFavoriteListSelected) contentPackageList = contentPackageManager.getFavoriteContentPackagesByCatalog(catalogKey);
        else contentPackageList = contentPackageManager.getContentPackagesByCatalog(catalogKey);

        // Create an adapter for the list view
        contentPackageListAdapter = new ContentPackageListAdapter(mActivity, R.layout.row_contentpackage_list, contentPackageList);

        setListAdapter(contentPackageListAdapter);
    }

    /**
     * Maps the tapped row back to a package and ignores taps on header rows.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        int startPosition = 1;

        // With a pinned package, rows 0 and 2 are headers and row 1 is the pinned package. The
        // favorite list has no pinned row, so only row 0 is a header.
        if (lastContentPackageKey != null) startPosition = 3;

        // the favorite list has only one header row
        if (isFavoriteListSelected) startPosition = 1;

        // don't start ARScreen if header was clicked
        if (position == 0 || (startPosition > 1 && position == 2))
            return;

        // Row 1 of a list with a pinned package resolves to that package through the manager.
        // Other rows are offset by startPosition; with a pinned package and list [A, B], row 4
        // gives B.
        ContentPackage selectedContentPackage = (ContentPackage) getListAdapter().getItem(position);

        // Save selected content package in user settings
        UserSettingsManager userSettingsManager = UserSettingsManager.getInstance(getActivity());
        // Saved before the permission request, so the package becomes the pinned one on the next
        // onResume even if the AR screen never opens.
        userSettingsManager.setContentPackageKey(selectedContentPackage.getContentPackageKey());

          startARScreen(selectedContentPackage.getContentPackageKey());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;

        // Use the container activity as callback if it implements the callback interface
           if(context instanceof OnContentPackageSelectedListener){
            mCallback = (OnContentPackageSelectedListener) context;
        }
    }


    /**
     * Custom list view adapter for content package list
     */
    private class ContentPackageListAdapter extends BaseAdapter {

        /**
         * View type ids handed to the ListView through getItemViewType.
         */
        private static final int TYPE_SEPARATOR = 1;

        private static final int TYPE_ITEM = 0;

        private int resource;

        private Context context = null;

        /**
         * Unfiltered list from the constructor; each filter pass starts from it, so narrowing one
         * query after another never loses packages.
         */
        private List<ContentPackage> orig = null;

        /**
         * List currently shown; publishResults replaces it with each filter result.
         */
        private List<ContentPackage> contentPackageList = null;

        public String searchString = null;

        /**
         * Created on first use in getFilter and reused afterward.
         */
        private Filter filter = null;

        /**
         * Constructor
         *
         * @param context            context
         * @param resource           how the column is displayed
         * @param contentPackageList contentPackageList
         */
        public ContentPackageListAdapter(Context context, int resource, List<ContentPackage> contentPackageList) {
            super();
            this.context = context;
            this.resource = resource;
            this.contentPackageList = contentPackageList;
            // Both fields point at the same list until the first filter result replaces
            // contentPackageList.
            this.orig = contentPackageList;
        }


        /**
         * Reports row 0 as a separator, and row 1 as well whenever a last package key is set;
         * every other row is a package row.
         */
        @Override
        public int getItemViewType(int position) {

            int startPosition = 1;

            if (lastContentPackageKey != null) startPosition = 2;

            // first row, and second row when there is a last content package, are separators
            if (position == 0 || (startPosition > 1 && position == 1))
            return TYPE_SEPARATOR;

            else return TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }


        /**
         * Returns the amount of data entries
         */
        public int getCount() {
            // Header rows come on top of the filtered package count. With a pinned package the
            // full list adds 3, so five packages give eight rows; otherwise it adds 1.
            int itemCount = 0;
            // Add space for header when there is a last content package key
            if (lastContentPackageKey != null) itemCount = 3;
            else itemCount = 1;
            if (isFavoriteListSelected) itemCount = 1;

            // Default item count
            return contentPackageList.size() + itemCount;
        }

        /**
         * Returns a content package
         */
        public ContentPackage getItem(int position) {

            // Returns null for row 0 and for other positions below startPosition, which callers
            // treat as header rows.
            int startPosition = 1;

            if (lastContentPackageKey != null) startPosition = 3;

            if (isFavoriteListSelected) startPosition = 1;

            // Insert last content package item at second position
            if (startPosition > 1 && position == 1)
                return contentPackageManager.getContentPackageByCatalog(lastContentPackageKey,
                        catalogKey);

            // Return other content packages
            if (position - startPosition > -1)
                return contentPackageList.get(position - startPosition);
            else
                return null;
        }

        /**
         * Only the shown list changes; orig stays, so the next filter pass still works from the
         * constructor's list.
         */
        public void setContentPackageList(List<ContentPackage> contentPackageList){
            this.contentPackageList = contentPackageList;
        }

        /**
         * Returns the ID for the specified position
         */
        public long getItemId(int position) {
            // Positions double as ids, so an id is not stable across filtering.
            return position;
        }

        /**
         * Builds a package row with title, cover and favorite toggle; convertView is not reused,
         * and a new row is inflated each call.
         */
        private View buildMainView(int position, View convertView, final ViewGroup parent) {
            // Cover for row
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resource, parent, false);

            // Label for row
            TextView textViewLabel = (TextView) rowView.findViewById(R.id.label);

            // Cover for row
            final ImageView imageViewCover = (ImageView) rowView.findViewById(R.id.icon);

            final ContentPackage contentPackage = getItem(position);

            // A position that resolves to no package keeps the bare inflated row and logs an error
            // instead of failing.
            if (contentPackage == null) {
                Log.e(LOG_TAG, "content package not found");
                return rowView;
            }

            textViewLabel.setText(contentPackage.getTitle());
            // Picasso loads the cover asynchronously, showing the placeholder until then, scaled
            // to fill the ImageView and cropped at the center.
            Picasso.with(context)
                    .load(contentPackage.getCoverUrl())
                    .placeholder(R.drawable.coverselector_cover_placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageViewCover);

            ImageButton favButton = (ImageButton) rowView.findViewById(R.id.card_fav_imagebutton);
            // A focusable button inside a ListView row blocks the row's own click, so it is made
            // non-focusable to keep onListItemClick working.
            favButton.setFocusable(false);

            if (contentPackage.isFavorite()) {
                favButton.setImageResource(R.drawable.coverlist_fav_pressed);
            } else {
                favButton.setImageResource(R.drawable.coverlist_fav);
            }
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the row's object first, then saves it through the manager
                    // for this catalog, and then redraws the button from the new flag.
                    boolean isFav = !(contentPackage.isFavorite());
                    contentPackage.setFavorite(isFav);

                    contentPackageManager.markContentPackageAsFavorite(contentPackage.getContentPackageKey(), catalogKey, isFav);

                    // add highlighted color
                    if (contentPackage.isFavorite()) {
                        ((ImageView) v).setImageResource(R.drawable.coverlist_fav_pressed);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.coverlist_fav);
                    }

                    // refresh content package on the top: the visible rows are bound again
                    if (!isFavoriteListSelected && lastContentPackageKey != null && contentPackage.getContentPackageKey().equals(lastContentPackageKey)) {
                        notifyDataSetChanged();
                    }

                }
            });

            return rowView;
        }

        /**
         * Returns a view to the list view at the specified position
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Picks the row layout by position: header, pinned package or list package.
            View rowView = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Add header rows when there is a last content package
            if (lastContentPackageKey != null && !isFavoriteListSelected) {
                // Full list with a pinned package: 0 is the first header, 1 the pinned package, 2
                // the second header and 3 on are the catalog packages.
                switch (position) {
                    case 0:
                        // Header above the last selected content package
                        rowView = inflater.inflate(R.layout.header_contentpackage_list, parent, false);
                        ((TextView) rowView.findViewById(R.id.label)).setText(R.string.contentpackage_list_header1);
                        break;
                    case 1:
                        // Cover for row
                        rowView = buildMainView(position, convertView, parent);
                        break;
                    case 2:
                        // Header above the content package list
                        rowView = inflater.inflate(R.layout.header_contentpackage_list, parent, false);
                        ((TextView) rowView.findViewById(R.id.label)).setText(R.string.contentpackage_list_header2);
                        break;
                    default:
                        // Cover for row
                        rowView = buildMainView(position, convertView, parent);
                }
            }
            else if (position == 0) {
                // Header above the content package list
                rowView = inflater.inflate(R.layout.header_contentpackage_list, parent, false);
                ((TextView) rowView.findViewById(R.id.label)).setText(R.string.contentpackage_list_header2);
            }
            else {
                // Cover for row
                rowView = buildMainView(position, convertView, parent);
            }
            return rowView;
        }


        @SuppressLint("DefaultLocale")
        public Filter getFilter() {
            // One filter for all keystrokes, so a newer query cancels a pending older one.
            if (filter == null) filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Runs on the UI thread after performFiltering; the shown list switches to the
                    // result before the ListView is told to redraw.
                    contentPackageList = (List<ContentPackage>) results.values; // has the filtered values
                    ContentPackageListAdapter.this.notifyDataSetChanged(); // notifies the data

                }

                // Runs on a worker thread and reads only orig. The match is a case-insensitive
                // substring test on titles, so "" matches every package and returns a full copy.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<ContentPackage> selectionList = new ArrayList<ContentPackage>();


                    if(constraint != null) {
                        // A null or empty orig gives an empty result list.
                        if(orig != null && orig.size()>0) {
                            for(ContentPackage cp : orig) {
                                if(cp.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()))
                                    selectionList.add(cp);
                            }
                        }
                        results.values = selectionList;

                    }else {
                        // A null constraint hands back orig itself instead of a copy.
                        results.values = orig;
                    }
                    return results;
                }
            };
            return filter;
        }

    }

    /**
     * Opens the AR screen only after the permission manager reports on camera, fine location and
     * external storage.
     */
    private void startARScreen(final String contentPackageKey) {
        // Start augmented reality screen here since we will then know if the permissions have been granted
        final ContentPackageListActivity thisActivity = (ContentPackageListActivity) getActivity();
        userPermissionsManager.requestServicePermissionsFor(thisActivity, UserPermissionsManager.SERVICE_GEO_CAMERA_SAVE, new UserPermissionsManager.UserPermissionsManagerListener() {
            @Override
            public void onUserPermissionsRequest(ArrayList<String> grantedPermissions, ArrayList<String> rationalePermissions, ArrayList<String> deniedPermissions) {

                // Any of the three denied shows a rationale toast and stops here.
                if (deniedPermissions.contains(Manifest.permission.CAMERA) || deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getActivity(), R.string.permission_div_rationale, Toast.LENGTH_LONG).show();
                    return;
                }


                // All three must be granted; a result with none denied but not all granted opens
                // nothing.
                if (grantedPermissions.containsAll(Arrays.asList(
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))) {

                    Intent intent = new Intent(thisActivity, EvvivoARScreenActivity.class);
                    intent.putExtra("EXTRA_CATALOG_KEY", catalogKey);
                    // The same key is passed as the package to load and the package to download.
                    intent.putExtra("EXTRA_CONTENT_PACKAGE_KEY_TO_LOAD", contentPackageKey);
                    intent.putExtra("EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD", contentPackageKey);

                    // Started from the fragment so the result for REQUEST_CODE_AR_SCREEN comes
                    // back to this fragment's onActivityResult.
                    startActivityForResult(intent, MainActivity.REQUEST_CODE_AR_SCREEN);

                    // slide right to left
                    getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);


                    // The host is told of the choice only after the AR screen has been started.
                    if (mCallback != null) {
                        mCallback.onContentPackageSelected(contentPackageKey);
                    }
                }
            }
        });
    }



    private void startMainScreen() {
        MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.startHomeScreen();
    }


    @Override
    public void onDestroy() {

        // if updateList still running, cancel it
        if (updateAllContentPackagesTask != null && updateAllContentPackagesTask.isCancelled() == false) {
            updateAllContentPackagesTask.cancel();
        }

        super.onDestroy();
    }

    /**
     * Fragment-internal listener for onContentPackageSelected event to be handled by container
     * activity
     *
     */
    public interface OnContentPackageSelectedListener {
        /**
         * Called with the key of the package whose AR screen was just started.
         */
        public void onContentPackageSelected(String contentPackageKey);
    }
}
