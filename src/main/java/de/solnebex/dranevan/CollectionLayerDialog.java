/*
 * AlertDialog that shows a collection's title and an expandable list driven by the adapter passed
 * in, with a close button. The title view id comes from the imported support library R, while the
 * list and close ids and the layout use the app's fully qualified R. Subclasses can supply another
 * layout through getLayoutId and change closing through onCloseClick.
 */
package de.solnebex.dranevan;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.R;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.dranevan.content.handler.CollectionWrapper;

/**
 * Custom dialog to show collection layer
 */
public class CollectionLayerDialog extends AlertDialog {

    private CollectionWrapper collectionWrapper = null;

    private ExpandableListAdapter adapter = null;

    public CollectionLayerDialog(Context context, CollectionWrapper collectionWrapper, ExpandableListAdapter adapter) {
        super(context);

        this.collectionWrapper = collectionWrapper;

        this.adapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain the title, list_view and close views, or the lookups below
        // return null.
        setContentView(getLayoutId());

        TextView title = (TextView) findViewById(R.id.title);
        ExpandableListView listView = (ExpandableListView) findViewById(de.jdneuhaus.airhoists.R.id.list_view);
        Button close = (Button) findViewById(de.jdneuhaus.airhoists.R.id.close);

        title.setText(this.collectionWrapper.getTitle());
        title.setTypeface(AppConstants.getTypefaceRegular());

        // A null indicator removes the default expand arrow, leaving the adapter's rows to show
        // the state.
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);

        close.setTypeface(AppConstants.getTypefaceRegular());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
    }

    /**
     * Only dismisses the dialog here; subclasses override it to add behaviour.
     */
    protected void onCloseClick() {
        dismiss();
    }

    protected int getLayoutId() {
        return de.jdneuhaus.airhoists.R.layout.dialog_collection_layer;
    }
}
