/*
 * Shows archived content entries as cards in a RecyclerView and lets the list be filtered, sorted
 * and refreshed. The constructor loads a Content for each key through the content manager and
 * wraps each in an Archive. orig keeps the full set while archives holds what is shown, and both
 * filters rebuild archives from orig and publish it with notifyDataSetChanged. Each row picks a
 * full or compact layout by whether its content has a preview key. Tapping a row hands the content
 * to the content handler manager together with the IContentProcessing given at construction.
 * updateDataIfNeeded swaps in newer content versions in place, while the sort methods reorder the
 * shown list.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.IContentManager;
import de.dranevan.content.IContentProcessing;
import de.dranevan.content.handler.IContentHandlerManager;
import de.solnebex.dranevan.utils.PicassoUtils;
import de.jdneuhaus.airhoists.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ArchiveRVAdapter extends RecyclerView.Adapter<ArchiveRVAdapter.ArchiveViewHolder> implements Filterable {

    private IContentManager contentManager = null;
    private IContentHandlerManager contentHandlerManager = null;
    private IContentProcessing contentProcessing = null;

    /**
     * List currently bound to the rows; whichever filter publishes last replaces it wholesale, and
     * every adapter position indexes into it.
     */
    private List<Archive> archives;
    /**
     * Unfiltered list the filters read from. The constructor points it at the same object as
     * archives, so until a filter publishes, sorting archives reorders orig too.
     */
    private List<Archive> orig;
    /**
     * Checked only by the filter from getAllFilters, which then keeps favourites alone; set it
     * before calling filter() so the next pass sees it.
     */
    public boolean isFavouriteFilterActive = false;

    /**
     * Null disables title matching; otherwise it is matched case-insensitively as a substring of
     * each title.
     */
    public String searchString = null; //used by getAllFilters

    /**
     * Looks up each row's child views once when a layout is inflated and gives the three text
     * views the regular typeface.
     */
    public static class ArchiveViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;

        TextView archiveTitle;
        TextView archiveDescription;
        TextView archiveIssue;

        ImageButton playButton;
        ImageButton playIconButton;
        ImageButton favButton;

        ImageView archiveImage;

        View contentClickableArea;

        ArchiveViewHolder(View itemView, int viewType) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);

            archiveTitle = (TextView)itemView.findViewById(R.id.archive_title_view);
            archiveTitle.setTypeface(AppConstants.getTypefaceRegular());

            archiveDescription = (TextView)itemView.findViewById(R.id.archive_text_view);
            archiveDescription.setTypeface(AppConstants.getTypefaceRegular());

            archiveIssue = (TextView)itemView.findViewById(R.id.archive_issue_view);
            archiveIssue.setTypeface(AppConstants.getTypefaceRegular());

            playButton = (ImageButton)itemView.findViewById(R.id.card_play_button);
            playIconButton = (ImageButton)itemView.findViewById(R.id.card_type_button);
            favButton = (ImageButton)itemView.findViewById(R.id.card_fav_imagebutton);

            // Looked up in both layouts; onBindViewHolder checks it for null before loading a
            // preview into it.
            archiveImage = (ImageView) itemView.findViewById(R.id.archive_image_view);

            contentClickableArea = itemView.findViewById(R.id.content_clickable_area);
        }
    }

    public ArchiveRVAdapter(List<String> contentKeys, IContentProcessing contentProcessing, Context context) {

        // Both managers are fetched once from the library instance and reused by the bind, click
        // and update paths.
        contentManager = A2MContentLib.instance().getContentManager();
        contentHandlerManager = A2MContentLib.instance().getContentHandlerManager();

        this.archives = new ArrayList<>();
        // An empty key list skips the lookup and leaves the adapter with zero rows, so
        // getContentList is only asked for a non-empty list.
        if (contentKeys.size() > 0){
            List<Content> contents = contentManager.getContentList(contentKeys);
            for (Content content : contents) {
                // Each Archive is built from the key and the Context, not from the fetched Content
                // object itself.
                this.archives.add(new Archive(content.getContentKey(), context));
            }
        }
        orig = this.archives;
        this.contentProcessing = contentProcessing;
    }

    /**
     * Compares each freshly fetched Content with the shown archive of the same key and swaps it in
     * when the stored version is null or differs. For example, stored version "3" against fetched
     * "4" replaces the content, while equal versions leave it. A single notifyDataSetChanged
     * follows, and only if at least one swap happened; an empty key list does nothing.
     */
    public void updateDataIfNeeded(List<String> contentKeys) {
        boolean dataHasChanged = false;

        if (contentKeys.size() > 0) {
            List<Content> updatedContent = contentManager.getContentList(contentKeys);
            if (updatedContent != null && this.archives != null) {
                for (Content iContent : updatedContent) {
                    // Searches only the shown list, so archives hidden by the current filter keep
                    // their old content here.
                    for (Archive archive : this.archives) {
                        Content aContent = archive.content;
                        if (aContent.getContentKey().equals(iContent.getContentKey())) {
                            if (aContent.getVersion() == null || (aContent.getVersion() != null && !aContent.getVersion().equals(iContent.getVersion()))) {
                                dataHasChanged = true;
                                archive.content = iContent;
                                // Stops scanning archives for this key after the first
                                // replacement.
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (dataHasChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ArchiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v;
        // View type 0 (content has a preview key) gets the full card, type 1 the compact card, as
        // decided in getItemViewType.
        if (viewType == 0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card, viewGroup, false);
        }
        else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_compact, viewGroup, false);
        }

        return new ArchiveViewHolder(v, viewType);

    }

    @Override
    public int getItemViewType(int position) {

        Content content = archives.get(position).content;
        String previewKey = content.getPreviewKey();

        return previewKey != null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final ArchiveViewHolder archiveViewHolder, final int position) {

        // The listeners below capture this archive and the bound position.
        Archive archive = archives.get(position);

        archiveViewHolder.archiveTitle.setText(archive.getArchiveTitle());

        archiveViewHolder.archiveDescription.setText(archive.getArchiveDescription());
        archiveViewHolder.archiveIssue.setText(archive.getSubTitle());
        // The favourite background is set on every bind because a recycled holder still shows the
        // previous row's state.
        if(archive.isFavourite())
        {
            archiveViewHolder.favButton.setBackgroundResource(R.drawable.card_fav_pressed);
        }
        else
        {
            archiveViewHolder.favButton.setBackgroundResource(R.drawable.card_fav);
        }
        archiveViewHolder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state before toggling, so a favourite shows the
                // plain icon afterwards and vice versa.
                if(archive.isFavourite())
                {
                    archiveViewHolder.favButton.setBackgroundResource(R.drawable.card_fav);
                }
                else
                {
                    archiveViewHolder.favButton.setBackgroundResource(R.drawable.card_fav_pressed);
                }
                archives.get(position).toggleFavourite();
            }
        });
        // With an icon key, PicassoUtils builds the drawable from the "icon" and "icon_pressed"
        // URLs; otherwise the archive's own icon is used.
        if (archive.content.getIconKey() != null) {
            archiveViewHolder.playIconButton.setBackground(PicassoUtils.getDrawable(archive.context,
                    archive.content.getIconUrls().get("icon"),
                    archive.content.getIconUrls().get("icon_pressed")));
        } else {
            archiveViewHolder.playIconButton.setBackground(archive.icon);
        }
        archiveViewHolder.contentClickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is fetched again by key at click time rather than taken from
                // archive.content, then executed with the "app:archive" source and the adapter's
                // processing callback.
                Content content = contentManager.getContent(archive.getArchiveContentKey());
                contentHandlerManager.handleContent(content, "execute", "app:archive", contentProcessing);
            }
        });

        archiveViewHolder.contentClickableArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // ACTION_MASK strips the pointer index bits, so the same cases also match actions
                // carrying a pointer index.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        archiveViewHolder.playIconButton.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        archiveViewHolder.playIconButton.setPressed(false);
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the click listener on the same
                // area still fires; this listener only mirrors the press onto the play icon.
                return false;
            }
        });


        if(archive.content.getPreviewKey() != null) {
            if(archiveViewHolder.archiveImage != null) {
                // Corner radius is 12 dp in pixels: density 2.0 gives Math.round(24.0) = 24 px,
                // and density 1.5 gives 18 px.
                final float scale = archive.context.getResources().getDisplayMetrics().density;
                int corner = Math.round(12.0f * scale);

                // fit() sizes the image to the view's measured bounds and centerCrop fills it
                // before the corners are rounded with zero margin.
                Picasso.with(archive.context).load(archive.content.getPreviewUrl()).
                        fit().centerCrop().transform(new RoundedCornersTransformation(corner, 0)).
                        into(archiveViewHolder.archiveImage);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (archives != null ? archives.size() : 0);
    }

    /**
     * Returns the live shown list, so changing it alters the rows without any notify.
     */
    public List<Archive> getAdapterArchives(){
        return this.archives;
    }

    /**
     * filter anwendbar auf title & favoriten
     */
    public Filter getAllFilters() {

        // The constraint passed to filter() is ignored; each pass reads searchString and
        // isFavouriteFilterActive at run time. It skips archives marked removed and keeps those
        // whose lowercased title contains the lowercased search string, and when the favourite
        // filter is on, keeps favourites only. For example, searchString "ab" keeps a title "Abc".
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults oReturn = new FilterResults();
                final List<Archive> results = new ArrayList<>();
                // A null or empty orig yields an empty result list, so publishing clears every
                // row.
                if (orig != null && orig.size() > 0) {
                    for (final Archive archive : orig) {
                        if(!archive.isRemoved() && (searchString == null || archive.getArchiveTitle().toLowerCase().contains(searchString.toLowerCase())))
                        {
                            if (isFavouriteFilterActive)
                            {
                                if (archive.isFavourite())
                                {
                                    results.add(archive);
                                }
                            } else
                            {
                                results.add(archive);
                            }

                        }
                    }
                }
                oReturn.values = results;
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Android runs publishResults on the UI thread, so swapping archives and notifying
                // here happens in order with binding.
                archives = (List<Archive>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Filter getFilter() {

        // Matches the constraint case-insensitively against titles in orig, ignoring the removed
        // flag and favourites. A null constraint publishes orig itself, making archives and orig
        // the same object again.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                List<Archive> filterList = new ArrayList<>();

                if(constraint != null) {

                    if (orig != null && orig.size() > 0) {
                        for (Archive archive : orig) {
                            if (archive.getArchiveTitle().toLowerCase().contains(constraint.toString().toLowerCase()))


                                filterList.add(archive);
                        }
                    }
                    filterResults.values = filterList;
                }
                else {
                    filterResults.values = orig;
                }

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                archives = (List<Archive>) results.values;
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Sorts newest first: multiplying compareTo by -1 reverses the natural order, so a later
     * timestamp sorts ahead. Only the shown list is sorted, and a later filter pass rebuilds the
     * shown list in orig's order.
     */
    public void sortDataByDatum() {
        Collections.sort(this.archives, new Comparator<Archive>() {
            @Override
            public int compare(final Archive object1, final Archive object2) {
                            return object1.getTimestamp().compareTo(object2.getTimestamp()) *-1;

            }
        });
        notifyDataSetChanged();
    }

    public void sortDataByAlpha() {
        Collections.sort(this.archives, new Comparator<Archive>() {
            @Override
            public int compare(final Archive object1, final Archive object2) {
                // When either title is null the pair compares as equal, and the stable
                // Collections.sort keeps their existing relative order.
                if (object1.getArchiveTitle() != null && object2.getArchiveTitle() != null) {
                    return object1.getArchiveTitle().compareToIgnoreCase(object2.getArchiveTitle());
                } else {
                    return 0;
                }
            }
        });
        notifyDataSetChanged();
    }
}
