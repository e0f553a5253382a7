/*
 * Runs the content library's jobs end to end against the test server, as the app calls them. Each
 * job answers through a listener, so results are collected in a Finish and awaited with waitFor
 * before asserting. Tests cover requesting contents without storing them, bookmarking and
 * unbookmarking through the handler manager, syncing stored contents by key, and downloading
 * storables. Cancelling a download, analytics logging with and without opt-out, and the error
 * codes for an unknown key, a wrong API key and no network are covered too.
 */
package de.dranevan.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import de.solnebex.dranevan.StandInTest;
import de.solnebex.dranevan.UserSettingsManager;

/**
 * The content library's jobs against the stand-in content repository, as the app calls them.
 */
public class ContentLibraryTest extends StandInTest {

    /** Collects one onFinishUpdate or onFinishRequest. */
    static class Finish implements IUpdateListener, IRequestListener<Content> {
        /**
         * response is set last in each callback, so await returning means the other fields are
         * already filled.
         */
        ContentResponse response;
        boolean didUpdate;
        /**
         * Filled only by onFinishRequest; update jobs leave it null.
         */
        List<Content> contents;

        public void onProgressUpdate(Integer currentProgress, Integer totalProgress) {
        }

        public void onFinishUpdate(ContentResponse response, boolean didUpdate) {
            this.didUpdate = didUpdate;
            this.response = response;
        }

        public void onProgressRequest(Integer currentProgress, Integer totalProgress) {
        }

        public void onFinishRequest(ContentResponse response, List<Content> resultList) {
            this.contents = resultList;
            this.response = response;
        }

        Finish await() throws Exception {
            waitFor(() -> response != null);
            return this;
        }
    }

    private static IContentManager contents() {
        return A2MContentLib.instance().getContentManager();
    }

    private static Content request(String key) throws Exception {
        Finish finish = new Finish();
        contents().requestContent(key, finish);
        assertEquals(ContentResponse.Code.OK, finish.await().response.getCode());
        // Asserts OK first, so a failed request stops the test here, not at the get(0).
        return finish.contents.get(0);
    }

    private static void bookmark(String key) throws Exception {
        // Bookmarks through the handler manager with the "bookmark" action and "app:webview"
        // argument, which stores the content.
        A2MContentLib.instance().getContentHandlerManager().handleContent(request(key), "bookmark", "app:webview", null);
    }

    @Test
    public void requestOfAContentNotStoredParsesItWithoutStoringIt() throws Exception {
        Content video = request("video1");
        assertEquals("web.video.native", video.getType());
        assertEquals(Collections.singletonList("media"), video.getStorablesFileKeys());
        assertTrue(video.getIconUrls().get("icon_pressed").endsWith("/files/icons/icon_pressed.png"));
        // A plain request leaves the content unstored: getContent returns null for its key.
        assertNull(contents().getContent("video1"));
    }

    @Test
    public void bookmarkStoresAndUnbookmarkRemoves() throws Exception {
        bookmark("web1");
        assertEquals(Collections.singletonList("web1"), contents().getAllContentKeys());
        // Unbookmarking goes through the same handler manager with "unbookmark" and removes the
        // stored key.
        A2MContentLib.instance().getContentHandlerManager().handleContent(contents().getContent("web1"), "unbookmark",
                "app:archive", null);
        assertTrue(contents().getAllContentKeys().isEmpty());
    }

    @Test
    public void contentListSyncByKeysUpdatesTheStoredContents() throws Exception {
        bookmark("web1");
        bookmark("tag1");
        Finish finish = new Finish();
        // The key list includes "gone", which was never stored. The sync reports OK, and
        // afterwards only the two bookmarked contents are stored.
        contents().updateContentList(Arrays.asList("tag1", "gone", "web1"), finish);
        assertEquals(ContentResponse.Code.OK, finish.await().response.getCode());
        assertTrue(finish.didUpdate);
        List<Content> stored = contents().getContentList(contents().getAllContentKeys());
        assertEquals(2, stored.size());
        assertEquals("tag", contents().getContent("tag1").getType());
    }

    @Test
    public void storeDownloadsTheStorablesForOfflineUse() throws Exception {
        bookmark("audio1");
        // A bookmarked content still needs its storables. After the download, media_file maps to a
        // non-empty file, and no further update is needed.
        assertTrue(contents().isContentStorablesUpdateNeeded("audio1"));
        Finish finish = new Finish();
        contents().updateContentStorables("audio1", finish);
        assertEquals(ContentResponse.Code.OK, finish.await().response.getCode());
        File media = contents().getContentStorables("audio1").get("media_file");
        assertTrue(media.isFile() && media.length() > 0);
        assertFalse(contents().isContentStorablesUpdateNeeded("audio1"));
    }

    @Test
    public void previewUpdateOfAContentWithoutFilesChangesNothing() throws Exception {
        Content call = request("call1");
        // Clears the content's file list before storing it, so the preview update has nothing to
        // fetch: OK with didUpdate false.
        call.getFiles().clear();
        contents().bookmarkContent(call);
        Finish finish = new Finish();
        contents().updateContentPreview("call1", finish);
        assertEquals(ContentResponse.Code.OK, finish.await().response.getCode());
        assertFalse(finish.didUpdate);
    }

    @Test
    public void cancelledStoreLeavesNoPartialFile() throws Exception {
        CountDownLatch requested = new CountDownLatch(1), release = new CountDownLatch(1);
        // The server sends headers and 100 bytes, signals requested, then blocks until release.
        // This holds the download open so it can be cancelled in flight.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            // A length of 0 makes the HttpServer send a chunked body of open length.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            requested.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        slow.start();
        try {
            Content audio = request("audio1");
            for (Map<String, String> file : audio.getFiles()) {
                // Points every file of the content at the server above before storing it, so the
                // storables download hits it.
                file.put("url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/sound.wav");
            }
            contents().bookmarkContent(audio);
            IA2MTask store = contents().updateContentStorables("audio1", new Finish());
            requested.await();
            // Cancels after the first bytes were sent, then releases the server so the connection
            // ends.
            store.cancel();
            release.countDown();
            File temp = new File(ContentLibConstants.getTempDir(), "download_storables");
            // The cancelled download must remove its temporary download_storables folder and store
            // no storables.
            waitFor(() -> !temp.exists());
            assertTrue(contents().getContentStorables("audio1").isEmpty());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void analyticsLineReachesTheServerUnlessOptedOut() throws Exception {
        // Counts the logged lines first, so only lines added by this test are checked.
        int before = server.getLoggedLines().size();
        bookmark("share1");
        waitFor(() -> server.getLoggedLines().size() > before);
        assertTrue(server.getLoggedLines().get(before).contains("share1"));

        UserSettingsManager settings = UserSettingsManager.getInstance(RuntimeEnvironment.getApplication());
        settings.setAnalyticsOptOut(true);
        try {
            // With opt-out set, a bookmark and a request add no lines. Awaiting the request gives
            // the library time to send anything it would have sent.
            int optedOut = server.getLoggedLines().size();
            bookmark("call1");
            Finish after = new Finish();
            contents().requestContent("tag1", after);
            after.await();
            assertEquals(optedOut, server.getLoggedLines().size());
        } finally {
            // Resets opt-out so later tests log again.
            settings.setAnalyticsOptOut(false);
        }
    }

    @Test
    public void unknownKeyWrongApiKeyAndNoNetworkAreErrors() throws Exception {
        Finish unknown = new Finish();
        contents().requestContent("nothere", unknown);
        // This library reports an unknown key as ERROR_CONNECTION.
        assertEquals(ContentResponse.Code.ERROR_CONNECTION, unknown.await().response.getCode());

        // Re-initialises with a wrong API key; init is awaited so the next request uses the new
        // instance.
        A2MContentLib.destroy();
        Finish init = new Finish();
        A2MContentLib.instance().init(RuntimeEnvironment.getApplication(), "stubcustomer", "wrong-key", null,
                new A2MContentLib.IA2MContentLibListener() {
                    public void onFinishInit(ContentResponse response) {
                        init.response = response;
                    }

                    public void onProgressInit(Integer doneSteps, Integer allSteps) {
                    }
                });
        init.await();
        Finish wrongKey = new Finish();
        contents().requestContent("web1", wrongKey);
        assertEquals(ContentResponse.Code.ERROR_CONNECTION, wrongKey.await().response.getCode());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the sync fails with ERROR_NO_INTERNET.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Finish offline = new Finish();
        contents().updateContentList(Collections.singletonList("web1"), offline);
        assertEquals(ContentResponse.Code.ERROR_NO_INTERNET, offline.await().response.getCode());
    }
}
