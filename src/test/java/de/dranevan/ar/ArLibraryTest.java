/*
 * Runs the AR library's catalog, package, file and archive jobs end to end against the HTTP server
 * provided by the base class. Each job reports asynchronously, so every test collects the result
 * in a Finish and waits on it with waitFor before asserting. Tests cover syncing and deleting
 * stored data, downloading covers and binaries, and timestamps. Error paths are also covered: an
 * unknown key, a wrong API key, no network, a non-JSON body and archive entries whose paths climb
 * out of their folder.
 */
package de.dranevan.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.dranevan.ar.db.ContentPackageDbAccess;
import de.dranevan.ar.db.DbAccessManager;
import de.dranevan.ar.mediaconnector.FileAccess;
import de.dranevan.ar.mediaconnector.IRequestListener;
import de.dranevan.ar.mediaconnector.McResponse;
import de.dranevan.ar.utils.ArchiveDownloaderTask;
import de.dranevan.ar.utils.FileUtils;
import de.solnebex.dranevan.StandInTest;

/**
 * The AR library's jobs against the stand-in media connector, as the app calls them.
 */
public class ArLibraryTest extends StandInTest {

    /** Collects one onFinishUpdate. */
    static class Finish implements IUpdateListener {
        /**
         * Written from the library's callback thread and polled by await, so a test reads them
         * only after response turns non-null.
         */
        ArResponse response;
        boolean changed;

        @Override
        public void onProgressUpdate(Integer current, Integer total) {
        }

        @Override
        public void onFinishUpdate(ArResponse arResponse, boolean actualDataChanged) {
            response = arResponse;
            changed = actualDataChanged;
        }

        /**
         * Waits only until response is set, so a listener must set response last or together with
         * changed. The init listener further down sets response directly.
         */
        Finish await() throws Exception {
            waitFor(() -> response != null);
            return this;
        }
    }

    private static IContentPackageManager packages() {
        return A2MArLib.instance().getContentPackageManager();
    }

    private static List<String> keys(List<ContentPackage> list) {
        List<String> keys = new ArrayList<>();
        for (ContentPackage contentPackage : list) {
            keys.add(contentPackage.getContentPackageKey());
        }
        return keys;
    }

    @Test
    public void catalogSyncStoresTheAccountsCatalogsInOrder() throws Exception {
        Finish finish = new Finish();
        // Catalog sync with the account the base class initialised; changed is true because
        // nothing was stored before.
        A2MArLib.instance().getCatalogManager().updateAllCatalogs(finish);
        assertEquals(ArResponse.Code.OK, finish.await().response.getCode());
        assertTrue(finish.changed);

        List<Catalog> catalogs = A2MArLib.instance().getCatalogManager().getAllCatalogs();
        // The catalogs keep the server's order. The cover URL is built from the server's base URL
        // plus the file path, so it follows the server's port.
        assertEquals(2, catalogs.size());
        assertEquals("catalog1", catalogs.get(0).getCatalogKey());
        assertEquals("Catalog two", catalogs.get(1).getTitle());
        assertEquals(server.getBaseUrl() + "/files/catalogs/catalog1.png", catalogs.get(0).getCoverUrl());
    }

    @Test
    public void packageSyncStoresTheCatalogsPackagesAndDeletesThoseGoneFromTheServer() throws Exception {
        // Syncs catalog2 first, so that package data exist before mc.pkg3 is written straight into
        // the database under catalog1.
        Finish catalog2 = new Finish();
        packages().updateContentPackagesByCatalog("catalog2", catalog2);
        catalog2.await();
        // a package stored in catalog1 that the server doesn't list there
        new DbAccessManager(RuntimeEnvironment.getApplication()).getContentPackageDbAccess()
                .insertOrUpdateContentPackageInCatalog("catalog1", "mc.pkg3", 5);

        Finish finish = new Finish();
        // This sync of catalog1 must delete mc.pkg3, because the server does not list it there.
        packages().updateContentPackagesByCatalog("catalog1", finish);
        assertEquals(ArResponse.Code.OK, finish.await().response.getCode());

        // Only the server's packages remain, in server order, and mc.pkg3 is gone from the package
        // table as well as from the catalog.
        assertEquals(java.util.Arrays.asList("mc.pkg1", "mc.pkg2"), keys(packages().getContentPackagesByCatalog("catalog1")));
        assertNull(packages().getContentPackage("mc.pkg3"));
        assertEquals("evvivo", packages().getContentPackage("mc.pkg1").getTechType());
    }

    @Test
    public void packageTimestampIsStampedAndReadBack() throws Exception {
        Finish finish = new Finish();
        packages().updateContentPackagesByCatalog("catalog1", finish);
        finish.await();
        ContentPackageDbAccess db = new DbAccessManager(RuntimeEnvironment.getApplication()).getContentPackageDbAccess();
        // A package that was only synced reads back a timestamp of "-1" until it is stamped.
        assertEquals("-1", db.getTimestamp("mc.pkg1"));

        // The stamp is compared in seconds since the epoch. Taking before ahead of the call keeps
        // the check true even if a second ticks over during it.
        long before = System.currentTimeMillis() / 1000L;
        assertTrue(db.updateContentPackageTimestamp("mc.pkg1"));
        assertTrue(Long.parseLong(db.getTimestamp("mc.pkg1")) >= before);
        // Stamping changes only the timestamp; the version and title from the sync stay as they
        // were.
        assertEquals("1", packages().getContentPackage("mc.pkg1").getVersion());
        assertEquals("Package one", packages().getContentPackage("mc.pkg1").getTitle());
    }

    @Test
    public void downloadedFilesAreHandedOverInTheTargetFolder() throws Exception {
        File dir = ArLibConstants.getContentPackageDir("mc.pkg1", false);
        List<File> downloaded = new ArrayList<>();
        McResponse[] result = new McResponse[1];
        // A file description with the keys requestFiles reads: the stored name, the source URL and
        // a size string.
        java.util.Map<String, String> cover = new java.util.HashMap<>();
        cover.put("name", "cover.png");
        cover.put("url", server.getBaseUrl() + "/files/packages/pkg1.png");
        cover.put("size", "1");
        new FileAccess().requestFiles(Collections.singletonList(cover), dir, new IRequestListener<File>() {
            public void onProgressRequest(Integer progress, Integer max) {
            }

            public void onFinishRequest(McResponse response, List<File> items) {
                downloaded.addAll(items);
                result[0] = response;
            }
        });
        // The request runs asynchronously; result is written by the listener and polled here.
        waitFor(() -> result[0] != null);
        assertEquals(McResponse.Code.OK, result[0].getCode());
        // The file lands in the target folder under its "name" value, not under the URL's file
        // name.
        assertEquals(Collections.singletonList(new File(dir, "cover.png")), downloaded);
        assertTrue(downloaded.get(0).isFile());
    }

    @Test
    public void fileContentsKeepTheirLineBreaks() throws Exception {
        File file = File.createTempFile("lines", ".json");
        // Written with a trailing newline, so the check covers the last line break too, not just
        // the inner ones.
        java.nio.file.Files.write(file.toPath(), "{\n\"data\": []\n}\n".getBytes("UTF-8"));
        assertEquals("{\n\"data\": []\n}\n", FileUtils.getFileContents(file));
    }

    @Test
    public void packageDownloadFetchesMetadataCoverAndUnpackedWorldOnce() throws Exception {
        Finish metadata = new Finish();
        // Metadata sync for a package not stored yet; changed is true and leaves a cover to fetch.
        packages().updateContentPackage("mc.pkg1", metadata);
        assertTrue(metadata.await().changed);
        assertTrue(packages().isContentPackageCoverUpdateNeeded("mc.pkg1"));

        Finish cover = new Finish();
        packages().updateContentPackageCover("mc.pkg1", cover);
        assertEquals(ArResponse.Code.OK, cover.await().response.getCode());
        assertNotNull(packages().getContentPackageCover("mc.pkg1"));

        // The binary is needed before the download. Afterwards html/index.html sits unpacked in
        // the binary folder, and no further binary update is needed.
        assertTrue(packages().isContentPackageBinaryUpdateNeeded("mc.pkg1"));
        Finish binary = new Finish();
        packages().updateContentPackageBinary("mc.pkg1", binary);
        assertTrue(binary.await().changed);
        assertTrue(new File(ArLibConstants.getContentPackageBinaryDir("mc.pkg1", false), "html/index.html").isFile());
        assertFalse(packages().isContentPackageBinaryUpdateNeeded("mc.pkg1"));
    }

    @Test
    public void favouritesAndRemoveAllPackages() throws Exception {
        Finish finish = new Finish();
        packages().updateContentPackagesByCatalog("catalog1", finish);
        finish.await();
        // Marks mc.pkg2 as a favourite only in catalog1; mc.pkg1 from the same sync stays
        // unmarked.
        packages().markContentPackageAsFavorite("mc.pkg2", "catalog1", true);
        assertEquals(Collections.singletonList("mc.pkg2"), keys(packages().getFavoriteContentPackagesByCatalog("catalog1")));

        Finish cover = new Finish();
        packages().updateContentPackageCover("mc.pkg2", cover);
        cover.await();
        File dir = ArLibConstants.getContentPackageDir("mc.pkg2", false);
        // After the cover download the package folder holds exactly one file.
        // removeAllContentPackages must delete both the database row and the folder.
        assertEquals(1, dir.list().length);
        packages().removeAllContentPackages();
        assertNull(packages().getContentPackage("mc.pkg2"));
        assertFalse(dir.exists());
    }

    @Test
    public void coverUpdateOfAPackageOrCatalogWithoutCoverChangesNothing() throws Exception {
        DbAccessManager db = new DbAccessManager(RuntimeEnvironment.getApplication());
        // A package and, below, a catalog with no cover data: the cover job answers OK but reports
        // changed false.
        db.getContentPackageDbAccess().insertOrUpdateContentPackage(new ContentPackage("mc.nocover"));
        Finish cover = new Finish();
        packages().updateContentPackageCover("mc.nocover", cover);
        assertEquals(ArResponse.Code.OK, cover.await().response.getCode());
        assertFalse(cover.changed);

        db.getCatalogDbAccess().insertOrUpdateCatalog("nocover", new Catalog());
        Finish catalogCover = new Finish();
        A2MArLib.instance().getCatalogManager().updateCatalogCover("nocover", catalogCover);
        assertEquals(ArResponse.Code.OK, catalogCover.await().response.getCode());
        assertFalse(catalogCover.changed);
    }

    @Test
    public void wrongApiKeyAndUnknownKeyAreErrors() throws Exception {
        Finish unknown = new Finish();
        // A key the server does not know gives ERROR_UNKNOWN and changes nothing.
        packages().updateContentPackage("mc.nothere", unknown);
        assertEquals(ArResponse.Code.ERROR_UNKNOWN, unknown.await().response.getCode());
        assertFalse(unknown.changed);

        // Drops the library instance and initialises a new one with a wrong API key. The init
        // listener fills the same Finish, and await waits for init to finish before the next call.
        A2MArLib.destroy();
        Finish init = new Finish();
        A2MArLib.instance().init(RuntimeEnvironment.getApplication(), "stubcustomer", "account1", "wrong-key", null,
                new A2MArLib.IA2MArLibListener() {
                    public void onProgressInit(Integer currentProgress, Integer maxProgress) {
                    }

                    public void onFinishInit(ArResponse arResponse) {
                        init.response = arResponse;
                    }
                });
        init.await();
        Finish catalogs = new Finish();
        A2MArLib.instance().getCatalogManager().updateAllCatalogs(catalogs);
        assertEquals(ArResponse.Code.ERROR_UNKNOWN, catalogs.await().response.getCode());
        // The failed catalog sync stores nothing, so the list is empty.
        assertTrue(A2MArLib.instance().getCatalogManager().getAllCatalogs().isEmpty());
    }

    @Test
    public void withoutNetworkNothingIsRequested() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the job must fail with ERROR_NO_INTERNET, which the test expects
        // without any server response.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Finish finish = new Finish();
        A2MArLib.instance().getCatalogManager().updateAllCatalogs(finish);
        assertEquals(ArResponse.Code.ERROR_NO_INTERNET, finish.await().response.getCode());
    }

    @Test
    public void aBodyThatIsNotJsonIsAnError() throws Exception {
        // Stops the base server and binds another on the same PORT, since the library's base URL
        // points there. It answers 200 with HTML, so the error must come from parsing the body.
        server.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        other.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            Finish finish = new Finish();
            A2MArLib.instance().getCatalogManager().updateAllCatalogs(finish);
            assertEquals(ArResponse.Code.ERROR_UNKNOWN, finish.await().response.getCode());
        } finally {
            other.stop(0);
            // Restarts the base server on PORT and assigns it back to the shared field, so later
            // tests find it again.
            server = standin.StandInServer.start(PORT);
        }
    }

    @Test
    public void worldZipEntriesLeavingTheirFolderAreSkipped() throws Exception {
        // Builds in memory a zip with one normal entry and one entry whose path climbs two folders
        // up.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("html/index.html"));
            out.write("<html/>".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
            out.write("x".getBytes("UTF-8"));
        }
        // Port 0 lets the system pick a free port, read back below to build the download URL.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            OutputStream body = exchange.getResponseBody();
            body.write(zip.toByteArray());
            exchange.close();
        });
        files.start();
        File dir = ArLibConstants.getContentPackageBinaryDir("mc.evil", false);
        List<File> unzipped = new ArrayList<>();
        McResponse[] result = new McResponse[1];
        try {
            // The task is given the binary folder, the same call with true as its second argument,
            // and false. It fetches the map's one URL under the name "world.zip".
            new ArchiveDownloaderTask(dir, ArLibConstants.getContentPackageBinaryDir("mc.evil", true), false,
                    new ArchiveDownloaderTask.ArchiveDownloaderTaskListener() {
                        public void onProgressUpdateArchiveDownloaderTask(McResponse response, Integer progress) {
                        }

                        public void onFinishArchiveDownloaderTask(McResponse response, List<File> files) {
                            result[0] = response;
                            unzipped.addAll(files);
                        }
                    }).execute(Collections.singletonMap("world.zip",
                    new URL("http://127.0.0.1:" + files.getAddress().getPort() + "/world.zip")));
            waitFor(() -> result[0] != null);
        } finally {
            files.stop(0);
        }
        assertEquals(McResponse.Code.OK, result[0].getCode());
        // The listener receives only the archive file itself, while its entries are unpacked
        // beside it.
        assertEquals(Collections.singletonList(new File(dir, "world.zip")), unzipped);
        assertTrue(unzipped.get(0).isFile());
        // The normal entry is unpacked. The climbing entry is found neither one nor two folders
        // above the target folder.
        assertTrue(new File(dir, "html/index.html").isFile());
        assertFalse(new File(dir.getParentFile().getParentFile(), "escaped.txt").exists());
        assertFalse(new File(dir.getParentFile(), "escaped.txt").exists());
    }
}
