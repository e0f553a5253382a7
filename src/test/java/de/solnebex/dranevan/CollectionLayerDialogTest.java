/*
 * Builds a CollectionLayerDialog by hand for collection1, with an adapter fed the fetched contents
 * of its keys, and checks the dialog's title and the two rows it lists in the collection's order.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.dranevan.content.Content;
import de.dranevan.content.handler.CollectionWrapper;
import de.jdneuhaus.airhoists.R;

public class CollectionLayerDialogTest extends StandInTest {

    @Test
    public void listsTheContentsOfTheCollection() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CollectionWrapper collection = new CollectionWrapper(Contents.request("collection1"));
        // as StandardContentProcessing.processCollection builds it for a collection without nested ones
        Map<String, List<String>> levels = new LinkedHashMap<>();
        Map<String, Content> payload = new LinkedHashMap<>();
        for (String key : collection.getContentKeys()) {
            levels.put(key, null);
            payload.put(key, Contents.request(key));
        }
        CollectionLayerDialog dialog = new CollectionLayerDialog(activity, collection,
                new CollectionLayerAdapter(activity, levels, payload, null));
        dialog.show();
        // Runs the dialog's layout pass so the list has created its rows; getChildCount counts
        // laid out rows, not adapter items.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Collection", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.list_view);
        assertEquals(2, list.getChildCount());
        assertEquals("Web page", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Document", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }
}
