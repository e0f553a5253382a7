/*
 * Coordinates content package data between server access, the local database and files on device
 * storage. Update methods start asynchronous work and return a task handle. Their anonymous
 * listeners map the McResponse to an ArResponse, write any results to the database, and then call
 * the caller's IUpdateListener.onFinishUpdate with that response and a success flag. Getters read
 * only from the database. The cover and binary checks compare a file entry's version with the
 * package's recorded local version and test whether the file exists.
 */
package de.dranevan.ar;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import de.dranevan.ar.db.ContentPackageDbAccess;
import de.dranevan.ar.db.DbAccessManager;
import de.dranevan.ar.mediaconnector.ContentPackageAccess;
import de.dranevan.ar.mediaconnector.FileAccess;
import de.dranevan.ar.mediaconnector.IRequestListener;
import de.dranevan.ar.mediaconnector.McResponse;
import de.dranevan.ar.utils.ArchiveDownloaderTask;
import de.dranevan.ar.utils.ContentPackageJsonParser;
import de.dranevan.ar.utils.FileUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Manages requests concerning contentPackages.
 * </p>
 */
public final class ContentPackageManager implements IContentPackageManager {
    private static final String LOG_TAG = "A2M_MANAGER_CONTENT_PKG";

    /* General */
    private ContentPackageAccess contentPackageAccess = null;
    private FileAccess fileAccess = null;
    private ContentPackageDbAccess contentPackageDbAccess = null;
    private SharedPreferences settings = null;

    /**
     * Opens the private "A2M_AR_PROPERTIES" preferences and creates the access objects once; every
     * later call uses them, and the database access wraps the DbAccessManager passed in.
     */
    public ContentPackageManager(Context context, DbAccessManager dbAccessManager) {
        settings = context.getSharedPreferences("A2M_AR_PROPERTIES", Context.MODE_PRIVATE);
        contentPackageAccess = new ContentPackageAccess();
        fileAccess = new FileAccess();
        contentPackageDbAccess = new ContentPackageDbAccess(dbAccessManager);
    }

    /**
     * Syncs the stored package list of a catalog with the server reply. This happens only when the
     * reply is OK and holds at least one package; otherwise the database is left untouched and
     * success is reported as false. Example: stored {A v1, B v1} and server {A v2, C v1} leads to
     * B being deleted, A and C being written, and the catalog's list being set to A, C.
     */
    @Override
    public IA2MTask updateContentPackagesByCatalog(final String catalogKey, final IUpdateListener updateListener) {
        return contentPackageAccess.requestContentPackagesByCatalog(catalogKey, new IRequestListener<ContentPackage>() {

            @Override
            public void onProgressRequest(Integer progress, Integer total) {
                updateListener.onProgressUpdate(progress, total);
            }

            @Override
            public void onFinishRequest(McResponse mcResponse, List<ContentPackage> contentPackages) {
                // Stays false unless the whole sync block runs; it reaches the listener as
                // actualDataChanged.
                boolean noErrors = false;

                // mapping
                ArResponse response = McResponseMapper.mapToArResponse(mcResponse);

                // found packages => process
                if (response.getCode() == ArResponse.Code.OK && contentPackages.size() > 0) {
                    // copy returned packageKeys list
                    List<String> contentPackageKeysReturnedList = new ArrayList<String>();
                    // Collects the server keys so each stored package can be checked for presence
                    // with contains.
                    for (int i = 0; i < contentPackages.size(); ++i) {
                        contentPackageKeysReturnedList.add(contentPackages.get(i).getContentPackageKey());
                    }

                    // Get all stored packages of the requested catalog to compare them with the returned list.
                    // Remove contentPackages which are not found on server
                    // Insert new packages or update packages with changed versions.
                    List<ContentPackage> contentPackageListFromDb = getContentPackagesByCatalog(catalogKey);
                    // Holds only the stored packages that the server still returns, for the
                    // version comparison below.
                    Map<String, ContentPackage> contentPackageMapFromDb = new HashMap<String, ContentPackage>();
                    for (int i = 0; i < contentPackageListFromDb.size(); ++i) {
                        ContentPackage contentPackage = contentPackageListFromDb.get(i);
                        String contentPackageKey = contentPackage.getContentPackageKey();

                        // A stored package missing from the server reply is deleted by its key.
                        if(!contentPackageKeysReturnedList.contains(contentPackageKey)){
                            contentPackageDbAccess.deleteContentPackage(contentPackageKey);
                        }
                        else{
                            contentPackageMapFromDb.put(contentPackageKey, contentPackage);
                        }
                    }

                    // iterate over packages from server
                    for (int i = 0; i < contentPackages.size(); ++i) {
                        // update package if new or changed
                        ContentPackage contentPackage = contentPackages.get(i);
                        // Written when there is no stored counterpart or the version strings
                        // differ; an equal version skips the write even if other fields changed.
                        if(contentPackageMapFromDb.get(contentPackage.getContentPackageKey()) == null
                        || !contentPackage.getVersion().equals(contentPackageMapFromDb.get(contentPackage.getContentPackageKey()).getVersion())){
                            contentPackageDbAccess.insertOrUpdateContentPackage(contentPackage);
                        }
                    }

                    // Set list of contentPackages to associated catalog
                    contentPackageDbAccess.insertOrUpdateContentPackageListInCatalog(contentPackages, catalogKey);

                    // Success
                    noErrors = true;
                }

                // Reached in every case, including error codes and empty replies, so the listener
                // always gets a finish call once the request completes.
                updateListener.onFinishUpdate(response, noErrors);
            }
        });
    }


    /**
     * Database read only; it reflects the last successful updateContentPackagesByCatalog.
     */
    @Override
    public List<ContentPackage> getContentPackagesByCatalog(String catalogKey){
        return contentPackageDbAccess.getContentPackagesByCatalog(catalogKey);
    }


    @Override
    public List<ContentPackage> getFavoriteContentPackagesByCatalog(String catalogKey){
        return contentPackageDbAccess.getFavoriteContentPackagesByCatalog(catalogKey);
    }



    /**
     * On an OK reply with at least one package, only the first is stored and any further ones are
     * ignored.
     */
    @Override
    public IA2MTask updateContentPackage(final String contentPackageKey, final IUpdateListener updateListener){
        return contentPackageAccess.requestContentPackage(contentPackageKey, new IRequestListener<ContentPackage>() {
            @Override
            public void onProgressRequest(Integer progress, Integer total) {
                updateListener.onProgressUpdate(progress, total);
            }

            @Override
            public void onFinishRequest(McResponse mcResponse, List<ContentPackage> contentPackages) {
                boolean noErrors = false;

                // mapping
                ArResponse response = McResponseMapper.mapToArResponse(mcResponse);

                // found package
                if (response.getCode() == ArResponse.Code.OK && contentPackages.size() > 0) {
                    //get package from response and store
                    ContentPackage contentPackage = contentPackages.get(0);
                    contentPackageDbAccess.insertOrUpdateContentPackage(contentPackage);
                    // Success
                    noErrors = true;
                }
                updateListener.onFinishUpdate(response, noErrors);
            }
        });

    }


    @Override
    public ContentPackage getContentPackage(String contentPackageKey){
        return contentPackageDbAccess.getContentPackage(contentPackageKey);
    }


    @Override
    public ContentPackage getContentPackageByCatalog(String contentPackageKey, String catalogKey) {
        return contentPackageDbAccess.getContentPackageByCatalog(contentPackageKey, catalogKey);
    }



    /**
     * Returns null when the package is not stored, has no cover entry, or the cover file is
     * absent; otherwise Drawable.createFromPath decodes the file.
     */
    @Override
    public Drawable getContentPackageCover(String contentPackageKey) {
        ContentPackage contentPackage = getContentPackage(contentPackageKey);
        if (contentPackage == null) {
            return null;
        }

        // Looks in the same directory updateContentPackageCover downloads into, so a cover appears
        // only after that download finished.
        File coverFile = getContentPackageFile(contentPackage, contentPackage.getCoverKey());
        if(coverFile == null || !coverFile.exists()) {
            return null;
        }
        return Drawable.createFromPath(coverFile.getAbsolutePath());
    }



    /**
     * Returns null instead of a task when the package is not stored, and the listener is not
     * called in that case.
     */
    @Override
    public IA2MTask updateContentPackageCover(final String contentPackageKey, final IUpdateListener updateListener) {
        ContentPackage contentPackage = getContentPackage(contentPackageKey);
        if(contentPackage == null){
           return null;
        }
        return updateContentPackageFileMaps(contentPackage,
                new String[]{contentPackage.getCoverKey()},
                ArLibConstants.getContentPackageDir(contentPackage.getContentPackageKey(), false),
                updateListener);
    }


    /**
     * An unstored package gives false, so a cover download is never requested for it.
     */
    @Override
    public boolean isContentPackageCoverUpdateNeeded(String contentPackageKey) {
        ContentPackage contentPackage = getContentPackage(contentPackageKey);
        if(contentPackage == null){
            return false;
        }
        File baseDir = ArLibConstants.getContentPackageDir(contentPackage.getContentPackageKey(), false);
        return isContentPackageFileMapUpdateNeeded(contentPackage, contentPackage.getCoverKey(), baseDir);
    }



    /**
     * Downloads the binary entry's "url" as an archive with ArchiveDownloaderTask. On an OK result
     * with at least one unzipped file, it records the entry's version under its key in
     * localFileVersions and persists the map. Any exception during setup is reported to the
     * listener as ERROR_CONNECTION, and a task wrapper is still returned, holding null if the
     * downloader was never created. An unstored package returns null without a callback.
     */
    @Override
    public IA2MTask updateContentPackageBinary(final String contentPackageKey, final IUpdateListener updateListener) {

        ArchiveDownloaderTask archiveDownloaderTask = null;
        try {
            // One archive only, keyed by the binary entry's "name".
            Map<String, URL> archive_url_file = new HashMap<String, URL>();

            final ContentPackage contentPackage = getContentPackage(contentPackageKey);
            if(contentPackage == null){
                return null;
            }

            // The first entry matching binaryKey; an empty list makes get(0) throw, which lands in
            // the catch below.
            final List<Map<String, String>> contentPackageBinary = contentPackage.getFileMaps(contentPackage.getBinaryKey());
            archive_url_file.put(contentPackageBinary.get(0).get("name"), new URL(contentPackageBinary.get(0).get("url")));
            archiveDownloaderTask = new ArchiveDownloaderTask(ArLibConstants.getContentPackageBinaryDir(contentPackageKey, false),
                    ArLibConstants.getContentPackageBinaryDir(contentPackageKey, true),
                    false, new ArchiveDownloaderTask.ArchiveDownloaderTaskListener() {


                        @Override
                        public void onProgressUpdateArchiveDownloaderTask(McResponse response, Integer progress){
                            // The total is parsed with Integer.valueOf from the entry's "size"
                            // string on each progress call.
                            updateListener.onProgressUpdate(progress, Integer.valueOf(contentPackageBinary.get(0).get("size")));
                        }

                        @Override
                        public void onFinishArchiveDownloaderTask(McResponse mcResponse, List<File> filesUnzipped){

                            boolean noErrors = false;
                            // mapping
                            ArResponse response = McResponseMapper.mapToArResponse(mcResponse);

                            if (response.getCode() == ArResponse.Code.OK && filesUnzipped.size() > 0) {
                                // The map belongs to the package loaded before the download; it is
                                // changed in place and then written to the database.
                                Map<String, String> localFileVersions = contentPackage.getLocalFileVersions();

                                // set file version
                                localFileVersions.put(contentPackageBinary.get(0).get("key"), contentPackageBinary.get(0).get("version"));

                                // update contentPackages fileVersions
                                contentPackageDbAccess.updateContentPackageLocalFileVersions(contentPackageKey, localFileVersions);

                                // Success!
                                noErrors = true;
                            }
                            updateListener.onFinishUpdate(response, noErrors);
                        }
                    });

            archiveDownloaderTask.execute(archive_url_file);
        }
        catch(Exception e){
            // Setup failures, such as a missing binary entry or a malformed URL, report
            // ERROR_CONNECTION with no message and success false.
            updateListener.onFinishUpdate(new ArResponse(ArResponse.Code.ERROR_CONNECTION, null), false);
        }
        return new AsyncA2MTask(archiveDownloaderTask);
    }



    /**
     * Same rule as the cover check, but it uses binaryKey and looks for the entry's "name" under
     * the binary directory.
     */
    @Override
    public boolean isContentPackageBinaryUpdateNeeded(String contentPackageKey) {
        ContentPackage contentPackage = getContentPackage(contentPackageKey);
        if(contentPackage == null){
            return false;
        }
        File contentPackageBinaryDir = ArLibConstants.getContentPackageBinaryDir(contentPackage.getContentPackageKey(), false);
        return isContentPackageFileMapUpdateNeeded(contentPackage, contentPackage.getBinaryKey(), contentPackageBinaryDir);
    }


    /**
     * Reads contentpackages.json from the content packages directory, parses it with an empty
     * second argument, and inserts or updates each package. Any exception ends the import
     * silently, and packages written before the failure stay stored.
     */
    @Override
    public void importFromInitialImportAssets() {
        // Try to parse content packages and add them to local database
        try{
            List<ContentPackage> contentPackagesToImport = ContentPackageJsonParser.parseContentPackageListJson(
                    FileUtils.getFileContents(new File(ArLibConstants.getContentPackagesDir(false), "contentpackages.json")), "");
            if(contentPackagesToImport != null) {
                for (int i = 0; i < contentPackagesToImport.size(); ++i) {
                    ContentPackage contentPackage = contentPackagesToImport.get(i);
                    contentPackageDbAccess.insertOrUpdateContentPackage(contentPackage);
                }
            }
        }
        catch(Exception e){
            return;
        }
    }

    /*########### private helpers #################### */
    private IA2MTask updateContentPackageFileMaps(final ContentPackage contentPackage, String[] fileMapsToUpdateKeys, File targetDir, final IUpdateListener updateListener){
        // Resolves the keys to file entries and requests those files into targetDir. On an OK
        // reply with at least one file, every requested entry's version is recorded under its key,
        // not only the entries whose file came back. The map is then persisted. Example: entry
        // {key:c, version:3} sets c to 3. Success is true only if at least one key resolved to an
        // entry.
        final List<Map<String, String>> fileMapsToUpdate = contentPackage.getFileMaps(fileMapsToUpdateKeys);
        return fileAccess.requestFiles(fileMapsToUpdate, targetDir, new IRequestListener<File>() {

            @Override
            public void onProgressRequest(Integer loaded, Integer total){
                updateListener.onProgressUpdate(loaded, total);
            }

            @Override
            public void onFinishRequest(McResponse mcResponse, List<File> files) {

                boolean noErrors = false;

                // mapping
                ArResponse response = McResponseMapper.mapToArResponse(mcResponse);

                // found package
                if (response.getCode() == ArResponse.Code.OK && files != null && files.size() > 0) {
                    // create file versions map if null
                    Map<String, String> localFileVersions = contentPackage.getLocalFileVersions();
                    // A null map is replaced only for persisting; the package object itself still
                    // holds null.
                    if(localFileVersions == null){
                        localFileVersions = new HashMap<String, String>();
                    }

                    // set file versions
                    for(Map<String, String> fileMapToUpdate : fileMapsToUpdate){
                        localFileVersions.put(fileMapToUpdate.get("key"),  fileMapToUpdate.get("version"));
                        // Success
                        noErrors = true;
                    }

                    // update contentPackages fileVersions
                    contentPackageDbAccess.updateContentPackageLocalFileVersions(contentPackage.getContentPackageKey(), localFileVersions);
                }

                updateListener.onFinishUpdate(response, noErrors);
            }
        });
    }



    /**
     * Builds the path from the first matching entry's "name" in the package directory without
     * checking that the file exists; returns null when no entry matches, including a null key.
     */
    private File getContentPackageFile(ContentPackage contentPackage, String contentPackageFileKey){
        List<Map<String, String>> contentPackageFileMaps = contentPackage.getFileMaps(contentPackageFileKey);

        if(contentPackageFileMaps.size() >  0){
            return new File(ArLibConstants.getContentPackageDir(contentPackage.getContentPackageKey(), false), contentPackageFileMaps.get(0).get("name"));
        }
        return null;
    }


    /**
     * Needs an update when no local version is recorded, the versions differ, or the file is
     * missing. Example: local {c:2} with entry version 3 gives true; local {c:3}, entry version 3
     * and file present gives false. A key with no entry gives false.
     */
    private boolean isContentPackageFileMapUpdateNeeded(ContentPackage contentPackage, String contentPackageFileMapKey, File baseDir) {
        // get version of local file
        Map<String, String> localFileVersions = contentPackage.getLocalFileVersions();
        // A null version map is treated as having no recorded versions.
        String localFileVersion = (localFileVersions == null) ? null : localFileVersions.get(contentPackageFileMapKey);

        List<Map<String, String>> contentPackageFileMaps = contentPackage.getFileMaps(contentPackageFileMapKey);
        if(contentPackageFileMaps.size() >  0){
            // get file
            File file = new File(baseDir, contentPackageFileMaps.get(0).get("name"));

            // if localVersion and current Version are different or file does not exist -> update needed
            return localFileVersion == null || !contentPackageFileMaps.get(0).get("version").equals(localFileVersion) || !file.exists();
        }
        return false;
    }

    /* ###### Public helpers ######### */

    @Override
    public void markContentPackageAsFavorite(String contentPackageKey, String catalogKey, boolean isFavorite){
        // The favorite flag is stored per package and catalog pair by the database layer.
        contentPackageDbAccess.markContentPackageAsFavorite(contentPackageKey, catalogKey, isFavorite);
     }

    /**
     * For each stored row, deletes the package directory and the database row, reading the key
     * from the "content_package_key" column.
     */
    @Override
    public void removeAllContentPackages() {
        // iterate over all contentpackages and remove them from db and internal storage
        for(ContentValues contentValueOfContentPackage : contentPackageDbAccess.getAllContentPackages()){
            String contentPackageKey = contentValueOfContentPackage.getAsString("content_package_key");
            String sourceKey = contentValueOfContentPackage.getAsString("source_key");
            removeLocalContentPackage(contentPackageKey, sourceKey);
            contentPackageDbAccess.deleteContentPackage(contentPackageKey);
        }
    }

    /**
     * Removes the whole package directory from storage and then the package's database row.
     */
    private void removeLocalContentPackage(String contentPackageKey, String sourceKey){
        FileUtils.removeDir(ArLibConstants.getContentPackageDir(contentPackageKey, false));
        contentPackageDbAccess.deleteContentPackage(contentPackageKey);
    }

    /**
     * Holds nothing to release, so the body is empty.
     */
    @Override
    public void cleanup(){
    }

}
