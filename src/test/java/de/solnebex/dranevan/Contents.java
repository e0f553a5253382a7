/*
 * Blocks the calling test until the content manager delivers the contents for a key, keeping only
 * the first one returned. Progress reports are ignored, and the result is carried out of the
 * listener in a one-element array that waitFor polls.
 */
package de.solnebex.dranevan;

import java.util.List;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.ContentResponse;
import de.dranevan.content.IRequestListener;

/** Fetches contents from the stand-in server for the tests. */
final class Contents {

    static Content request(String key) throws Exception {
        final Content[] result = {null};
        A2MContentLib.instance().getContentManager().requestContent(key, new IRequestListener<Content>() {
            @Override
            public void onProgressRequest(Integer current, Integer total) {
            }

            @Override
            public void onFinishRequest(ContentResponse response, List<Content> contents) {
                result[0] = contents.get(0);
            }
        });
        StandInTest.waitFor(() -> result[0] != null);
        return result[0];
    }
}
