/*
 * Backs a two-level expandable list from two maps: one maps each top-level content key to the keys
 * of its children, the other maps any key to its Content. A group position indexes the first map's
 * key set, and child lookups index its value list at the same position, so both rely on the map
 * yielding keys and values in matching and stable order. getGroupView and getChildView both build
 * rows through getContentView, which inflates a row, fills a ViewHolder and wires bookmark and
 * execute clicks to the content handler manager. Subclasses can swap the row layout and holder
 * through getRowLayoutId and createViewHolder.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;
import de.dranevan.content.handler.IContentHandlerManager;
import de.solnebex.dranevan.utils.PicassoUtils;
import de.jdneuhaus.airhoists.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Our Collection Layer content structure adapter. We show Contents in a hierarchy tree, using the
 * provided collection list. We therefore work with the universal Content object, getting the
 * responsibility for the view appearance and behavior on typed sub-layer.
 */
public class CollectionLayerAdapter extends BaseExpandableListAdapter {

    protected Context context = null;

    /**
     * Group keys in display order, each mapped to its child keys; a null value means the group has
     * no children.
     */
    protected Map<String, List<String>> allLevelContentList = null;
    /**
     * Lookup from content key to Content for both levels; a key missing here resolves to null.
     */
    protected Map<String, Content> contentsPayload = null;

    protected String caller = null;

    /**
     * Handed to the content handler on every click.
     */
    protected IContentProcessing contentProcessing = null;
    protected IContentHandlerManager contentHandlerManager = null;

    public CollectionLayerAdapter(Context context,
                                  Map<String, List<String>> allLevelContentList,
                                  Map<String, Content> contentsPayload,
                                  IContentProcessing contentProcessing) {

        this.context = context;

        this.allLevelContentList = allLevelContentList;
        this.contentsPayload = contentsPayload;
        this.caller = caller;

        this.contentProcessing = contentProcessing;

        // Fetched once from the library singleton and shared by all click listeners of this
        // adapter.
        this.contentHandlerManager = A2MContentLib.instance().getContentHandlerManager();
    }

    @Override
    public int getGroupCount() {
        // we just need a lookup into one "level" for the number of groups - hierarchy is just a different
        // number of children
        return allLevelContentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // hierarchy structure layers up to 2 levels
        List<String> contentItemsList = new ArrayList<List<String>>(allLevelContentList.values())
                .get(groupPosition);
        // A group whose key maps to null counts as having no children, which makes it a clickable,
        // non-expandable row.
        if (contentItemsList == null) {
            return 0;
        }

        return contentItemsList.size();
    }

    @Override
    public Content getGroup(int groupPosition) {

        // just get the first level content, always at the same location
        List<String> contentKeysList = new ArrayList<String>(allLevelContentList.keySet());
        // The position indexes a fresh copy of the key set; for example, with keys A, B and C,
        // position 1 selects B.
        String contentKey = contentKeysList.get(groupPosition);

        // Returns null if the key has no entry in the payload map.
        return contentsPayload.get(contentKey);
    }

    @Override
    public Content getChild(int groupPosition, int childPosition) {

        // just get the second level content from lookup
        String contentKey = new ArrayList<List<String>>(allLevelContentList.values())
                .get(groupPosition).get(childPosition);

        // For example, group 0 and child 2 take the third key in the first group's list and look
        // it up in the payload.
        return contentsPayload.get(contentKey);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, because each one is only the position within its own
        // group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, which shift whenever the maps change, so they are
        // reported as unstable.
        return false;
    }

    /**
     * We render every layer of content in two different layers for the appearance. The first
     * layer displays groups - to the user "topics". Second layer then displays the containing
     * content items for each topic group.
     *
     * Each content has some functionality implemented in a content handler, which is called
     * manually when the content item layer is clicked. __This functionality is *not involved* in
     * the layer appearance__, it's only the click that calls for handling the content.
     *
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup parent) {

        Content catalogContentItem = getGroup(groupPosition);

        // A group without children is not expandable, so getContentView gives it an execute click
        // handler instead.
        boolean isExpandable = getChildrenCount(groupPosition) > 0;

        view = getContentView(catalogContentItem, view, isExpandable);

        ViewHolder holder = (ViewHolder) view.getTag();

        // An expanded group keeps the pressed colours and a selected icon; a collapsed one is
        // reset to the normal look.
        if (isExpanded) {

            holder.title.setTextColor(context
                    .getResources()
                    .getColor(R.color.collection_layer_text_pressed));

            holder.description.setTextColor(context
                    .getResources()
                    .getColor(R.color.collection_layer_text_pressed));

            holder.icon.setSelected(true);

        } else {

            holder.title
                    .setTextColor(context
                            .getResources()
                            .getColor(R.color.collection_layer_text));

            holder.description
                    .setTextColor(context
                            .getResources()
                            .getColor(R.color.collection_layer_text));

            holder.icon.setSelected(false);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {

        Content aNestedContentItem = getChild(groupPosition, childPosition);

        // Children are always treated as not expandable, so clicking one always executes its
        // content.
        view = getContentView(aNestedContentItem, view, false);

        // The second level gets its own background to set it apart from the groups.
        view.setBackgroundColor(context.getResources().getColor(
                R.color.collection_layer_level2_background));

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title
                .setTextColor(context
                        .getResources()
                        .getColor(R.color.collection_layer_text));

        holder.description
                .setTextColor(context
                        .getResources()
                        .getColor(R.color.collection_layer_text));

        holder.icon.setSelected(false);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Hook for subclasses; the layout must provide the icon, title, description and save views
     * looked up below.
     */
    protected int getRowLayoutId() {
        return R.layout.row_collection_layer;
    }

    /**
     * Hook for subclasses that need extra fields in the holder.
     */
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    /**
     * Inflates a fresh row for the given content. Rows that are not expandable execute the
     * content when clicked.
     */
    protected View getContentView(Content content, View convertView,
                                  boolean isExpandable) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Always inflates a new row and ignores the recycled one; a null root means the row's root
        // layout params are not resolved against a parent.
        convertView = inflater.inflate(getRowLayoutId(), null);

        final ViewHolder viewHolder = createViewHolder();
        viewHolder.icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
        viewHolder.title = (TextView) convertView.findViewById(android.support.v4.R.id.title);
        viewHolder.description = (TextView) convertView.findViewById(R.id.description);
        viewHolder.saveButton = (ImageButton) convertView.findViewById(R.id.save);

        viewHolder.title.setTypeface(AppConstants.getTypefaceRegular());
        viewHolder.description.setTypeface(AppConstants.getTypefaceRegular());

        // The holder is stored as the tag so that getGroupView and getChildView can recolour the
        // row after it is built.
        convertView.setTag(viewHolder);

        // A null or empty title hides the view entirely; the description below is treated the same
        // way.
        if ((content.getTitle() != null) && (content.getTitle().length() > 0)) {
            viewHolder.title.setText(content.getTitle());
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }

        if ((content.getDescription() != null) && (content.getDescription().length() > 0)) {
            viewHolder.description.setText(content.getDescription());
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }

        // With an icon key, the "icon" and "icon_pressed" URLs are combined into one background
        // drawable; otherwise a default icon for the content type is used.
        if (content.getIconKey() != null) {
            viewHolder.icon.setBackground(PicassoUtils.getDrawable(context, content.getIconUrls()
                    .get("icon"), content.getIconUrls()
                    .get("icon_pressed")));
        } else {
            viewHolder.icon.setBackground(AppConstants.getContentIconDrawable(context,
                    content.getType()));
        }

        if(content.isBookmarkable()) {
            viewHolder.saveButton.setVisibility(View.VISIBLE);
            // Sends the "bookmark" command, then disables the button so that the same row cannot
            // bookmark twice.
            viewHolder.saveButton.setOnClickListener(new OnContentClickListener(content, "bookmark") {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    v.setEnabled(false);
                }
            });
            // Keeping the button unfocusable lets the row itself still receive list clicks.
            viewHolder.saveButton.setFocusable(false);
            // If the content manager already holds content under this key, it counts as already
            // saved and the button starts disabled.
            if(A2MContentLib.instance().getContentManager().getContent(content.getContentKey()) != null) {
                viewHolder.saveButton.setEnabled(false);
            } else {
                viewHolder.saveButton.setEnabled(true);
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so titles line up across rows.
            viewHolder.saveButton.setVisibility(View.INVISIBLE);
        }

        // Expandable groups get no click listener, leaving taps to the list's own expand and
        // collapse handling.
        if (!isExpandable) {

            convertView
                    .setOnClickListener(new OnContentClickListener(content,
                            "execute"));
        }

        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Masking drops the pointer index bits, so multi-touch action codes still match
                // the cases below.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        viewHolder.title
                                .setTextColor(context
                                        .getResources()
                                        .getColor(R.color.collection_layer_text_pressed));

                        viewHolder.description
                                .setTextColor(context
                                        .getResources()
                                        .getColor(R.color.collection_layer_text_pressed));

                        viewHolder.icon.setPressed(true);

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        viewHolder.title
                                .setTextColor(context
                                        .getResources()
                                        .getColor(R.color.collection_layer_text));

                        viewHolder.description
                                .setTextColor(context
                                        .getResources()
                                        .getColor(R.color.collection_layer_text));

                        viewHolder.icon.setPressed(false);

                        break;
                }

                // Returning false leaves the event unconsumed, so click listeners and the list
                // still receive it.
                return false;
            }
        });

        return convertView;
    }

    /**
     * Binds one content and one command, and passes both to the content handler manager on click,
     * with the content's caller suffixed by ":collection".
     */
    protected class OnContentClickListener implements View.OnClickListener {

        private Content content;

        private String command;

        public OnContentClickListener(Content content, String command) {

            this.content = content;

            this.command = command;
        }

        @Override
        public void onClick(View v) {

            // Content without a type is not handed to the handler; the user gets a short "unknown
            // content" toast instead.
            if (content.getType() != null) {

                contentHandlerManager.handleContent(content, command,
                        this.content.getCaller() + ":collection",
                        contentProcessing);

            } else {
                Toast.makeText(context, R.string.content_unknown, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Caches the row's views so they can be changed without searching the view tree again.
     */
    protected class ViewHolder {

        protected ImageView icon;

        protected TextView title, description;

        protected ImageButton saveButton;
    }
}
