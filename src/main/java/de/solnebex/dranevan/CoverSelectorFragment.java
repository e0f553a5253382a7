/*
 * Shows the content packages of one catalog as a horizontally scrolling row of covers and passes
 * the key of a tapped cover to the host activity. onCreateView reads the catalog key from the
 * fragment arguments and asks the manager to update that catalog. When the update finishes, the
 * packages are read back and a fresh adapter is built with one CoverElement per package; the cover
 * matching selectedContentPackageKey is marked and scrolled to. Tapping a cover marks it and calls
 * mCallback, and setSelectedContentPackage re-marks the row for another key. cancelUpdateCatalog
 * stops a pending update and empties the row.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.ContentPackage;
import de.dranevan.ar.IA2MTask;
import de.dranevan.ar.IContentPackageManager;
import de.dranevan.ar.IUpdateListener;
import de.jdneuhaus.airhoists.R;

import java.util.ArrayList;
import java.util.List;

public class CoverSelectorFragment extends Fragment {

    private static final String LOG_TAG = "COVER_SELECTOR";

    private RecyclerView coverFlowView = null;
    private CoverFlowAdapter coverFlowAdapter = null;
    private IContentPackageManager contentPackageManager = null;
    /**
     * Non-null while a catalog update is pending; updateCatalog ignores new calls in that state.
     */
    private IA2MTask updateContentPackageTask = null;
    /**
     * Kept so that an adapter built after a later catalog update can mark this key again.
     */
    private String selectedContentPackageKey = null;
    /**
     * Display density, set in onCreateView; it turns the 3 dp border padding into pixels.
     */
    private float deviceScale;

    public static final String EXTRA_CATALOG_KEY = "EXTRA_CATALOG_KEY";

    /**
     * One row's data, filled in from a ContentPackage; isMarked decides whether the cover gets a
     * border.
     */
    private static class CoverElement {
        public String contentPackageKey = null;
        public String contentPackageTitle = null;
        public String contentPackageCoverUrl = null;
        public boolean isMarked = false;
    }


    private class CoverFlowAdapter extends RecyclerView.Adapter<CoverFlowAdapter.ViewHolder> {

        // This is the user defined ViewHolder subclass
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView text;
            public ImageView button;

            public ViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewWithTag("cover_text");
                button = (ImageView) view.findViewWithTag("cover_image");
            }

        }

        /**
         * The constructor fills this with count empty elements, which updateCatalog's callback
         * then fills in.
         */
        private ArrayList<CoverElement> covers = new ArrayList<CoverElement>();

        public CoverFlowAdapter(int count) {
            for (int i = 0; i < count; i++) {
                covers.add(new CoverElement());
            }
        }

        @Override
        public int getItemCount() {
            return covers.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CoverElement getItem(int position) {
            return covers.get(position);
        }

        @Override
        public CoverFlowAdapter.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
            // Inflated with the RecyclerView as parent but not attached; the RecyclerView attaches
            // it itself.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.cover, recyclerView, false);
            CoverFlowAdapter.ViewHolder viewHolder = new CoverFlowAdapter.ViewHolder(itemView);


            // The typeface is set once per holder, not on every bind.
            viewHolder.text.setTypeface(AppConstants.getTypefaceRegular());

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CoverFlowAdapter.ViewHolder viewHolder, final int coverIndex) {
            final CoverElement cover = getItem(coverIndex);
            final String contentPackageKey = cover.contentPackageKey;
            viewHolder.text.setText(cover.contentPackageTitle);

            // A new listener on every bind, because it captures this bind's coverIndex and key. It
            // sets isMarked only on the tapped element; other elements keep their flags.
            viewHolder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    getItem(coverIndex).isMarked = true;
                    notifyDataSetChanged();
                    mCallback.onCoverSelected(contentPackageKey);
                }
            });
            // Picasso shows the placeholder until the cover URL loads, then scales the image to
            // the view's bounds and crops it centered.
            Picasso.with(getActivity())
                    .load(cover.contentPackageCoverUrl)
                    .placeholder(R.drawable.coverselector_cover_placeholder)
                    .fit().centerCrop()
                    .into(viewHolder.button);

            // Both branches set background and padding, because holders are reused and would
            // otherwise keep the border of an earlier element.
            if (cover.isMarked) {
                viewHolder.button.setBackgroundResource(R.drawable.cover_border);
                // For example, at density 2.0 the 3 dp padding is 6 px.
                int paddingPixel = (int) (3 * deviceScale);
                viewHolder.button.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            } else {
                viewHolder.button.setBackgroundResource(0);
                viewHolder.button.setPadding(0, 0, 0, 0);
            }

        }

        public void clearCovers() {
            covers.clear();
            notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentPackageManager = A2MArLib.instance().getContentPackageManager();
        View view = inflater.inflate(R.layout.fragment_coverselector, container, false);
        deviceScale = getResources().getDisplayMetrics().density;


        coverFlowView = (RecyclerView) view.findViewById(R.id.cover_selector);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());

        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Sets the start position before any adapter exists.
        horizontalLayoutManager.scrollToPosition(0);
        coverFlowView.setLayoutManager(horizontalLayoutManager);

        Bundle args = this.getArguments();
        // The fragment needs arguments holding the catalog key; a null Bundle throws
        // NullPointerException.
        updateCatalog(args.getString(EXTRA_CATALOG_KEY));
        return view;
    }

    // Container Activity must implement this interface
    public interface OnCoverSelectedListener {
        /**
         * Called by CoverSelectorFragment when a cover has been selected.
         *
         * @param contentPackageKey Key of the selected contentPackage.
         */
        public void onCoverSelected(String contentPackageKey);
    }

    private OnCoverSelectedListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mCallback = (OnCoverSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCoverSelectedListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelUpdateCatalog();
    }

    /**
     * Mark the contentPackage and scroll to it.
     *
     * @param contentPackageKey Key of selected contentPackage for cover selection and scrolling
     */
    public void setSelectedContentPackage(String contentPackageKey) {
        this.selectedContentPackageKey = contentPackageKey;

        if (coverFlowAdapter != null) {
            for (int i = 0; i < coverFlowAdapter.getItemCount(); i++) {
                CoverElement cover = coverFlowAdapter.getItem(i);
                // Exactly one pass sets every flag: for keys A, B, C and selection B, only B is
                // marked and the view scrolls to position 1.
                if (cover.contentPackageKey.equals(selectedContentPackageKey)) {
                    cover.isMarked = true;
                    coverFlowView.scrollToPosition(i);
                } else {
                    cover.isMarked = false;
                }
            }
            coverFlowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates a catalog and the catalog covers, if necessary.
     *
     * @param catalogKey Key of catalog to update.
     */
    public void updateCatalog(final String catalogKey) {
        if (updateContentPackageTask != null) {
            return;
        }

        updateContentPackageTask = contentPackageManager.updateContentPackagesByCatalog(catalogKey, new IUpdateListener() {
            @Override
            public void onProgressUpdate(Integer done, Integer max) {
            }

            @Override
            public void onFinishUpdate(ArResponse response, boolean isSuccessful) {
                // Fetch updated covers
                List<ContentPackage> dbCoverList = contentPackageManager.getContentPackagesByCatalog(catalogKey);

                // A null or empty result leaves the current adapter and its rows as they are.
                if (dbCoverList != null && dbCoverList.size() > 0) {
                    // A new adapter replaces the old one; the cover of selectedContentPackageKey
                    // is marked again and scrolled to.
                    coverFlowAdapter = new CoverFlowAdapter(dbCoverList.size());
                    coverFlowView.setAdapter(coverFlowAdapter);

                    for (int i = 0; i < dbCoverList.size(); i++) {
                        String contentPackageKey = dbCoverList.get(i).getContentPackageKey();
                        CoverElement cover = coverFlowAdapter.getItem(i);
                        cover.contentPackageKey = contentPackageKey;
                        cover.contentPackageTitle = dbCoverList.get(i).getTitle();
                        cover.contentPackageCoverUrl = dbCoverList.get(i).getCoverUrl();

                        // Scroll to selected covers
                        if (contentPackageKey.equals(selectedContentPackageKey)) {
                            cover.isMarked = true;
                            coverFlowView.scrollToPosition(i);
                        }
                    }
                }

                // Cleared on every finish, successful or not, so updateCatalog can start again.
                updateContentPackageTask = null;
            }
        });
    }

    /**
     * Cancel an pending or running update catalog task.
     */
    public void cancelUpdateCatalog() {
        if (updateContentPackageTask != null && !updateContentPackageTask.isCancelled()) {
            updateContentPackageTask.cancel();
            updateContentPackageTask = null;
        }
        if (coverFlowAdapter != null) {
            // Emptying the adapter leaves getItemCount at 0, so the row shows no covers.
            coverFlowAdapter.clearCovers();
        }
    }
}
