package de.dranevan.ar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import de.dranevan.ar.db.CatalogDbAccess;
import de.dranevan.ar.db.DbAccessManager;
import de.dranevan.ar.mediaconnector.CatalogAccess;
import de.dranevan.ar.mediaconnector.FileAccess;
import de.dranevan.ar.mediaconnector.IRequestListener;
import de.dranevan.ar.mediaconnector.McResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class CatalogManager. The management class for catalogs, responsible for the handling of the local catalogs db, the synchronisation with the mediaconnector and the local file system.
 */
public final class CatalogManager implements ICatalogManager {

    /**
     * The Constant LOG_TAG.
     */
    // @formatter:off
    private static final String LOG_TAG = "A2M_MANAGER_CATALOG";
    // @formatter:on

    /**
     * The catalog access.
     */
    private CatalogAccess catalogAccess = null;
    /**
     * The file access.
     */
    private FileAccess fileAccess = null;
    /**
     * The catalog db access.
     */
    private CatalogDbAccess catalogDbAccess = null;
    /**
     * The settings.
     */
    private SharedPreferences settings = null;

    /**
     * Instantiates a new catalog manager.
     *
     * @param context         the context
     * @param dbAccessManager the db access manager
     */
    public CatalogManager(Context context, DbAccessManager dbAccessManager) {
        settings = context.getSharedPreferences(ArLibConstants.PLUGIN_PROPERTIES, Context.MODE_PRIVATE);

        catalogAccess = new CatalogAccess();
        fileAccess = new FileAccess();

        catalogDbAccess = new CatalogDbAccess(dbAccessManager);
    }

    /*
     * (non-Javadoc)
     * @see de.dranevan.ar.ICatalogManager#updateAllCatalogs()
	 */
    @Override
    public IA2MTask updateAllCatalogs(final IUpdateListener listener) {
        // The listener is required, because every callback dereferences it without a null check.
        return this.catalogAccess.requestAllCatalogs(new IRequestListener<Catalog>() {

            /*
             * (non-Javadoc)
             * @see
             * de.dranevan.ar.McRequest.IRequestListener#onProgressRequest
             * (java .lang.Integer, java.lang.Integer)
              */
            @Override
            public void onProgressRequest(Integer currentProgress, Integer maxProgress) {
                listener.onProgressUpdate(currentProgress, maxProgress);
            }

            /*
             * (non-Javadoc)
             * @see
             * de.dranevan.ar.McRequest.IRequestListener#onFinishRequest
             * (de .dranevan.ar.McResponse, java.util.List)
              */
            @Override
            public void onFinishRequest(McResponse response, List<Catalog> catalogList) {
                ArResponse arResponse = McResponseMapper.mapToArResponse(response);
                boolean isUpdated = false;

                // A failed or empty response leaves the stored catalogs untouched, because the
                // dirty mark is only set once a non-empty OK list has arrived.
                if ((arResponse.getCode() == ArResponse.Code.OK) && (catalogList.size() > 0)) {
                    // on success, make all database catalogs "dirty"
                    // before renewing the list
                    catalogDbAccess.makeCatalogListDirty();

                    // save all catalogs to the database
                    for (int i = 0; i < catalogList.size(); i++) {
                        // Each catalog's stored order is its index in the response, 0 for the
                        // first, so the response's ordering is kept.
                        Catalog catalog = catalogList.get(i);

                        // set the order of the catalog to the current
                        // index in the loop
                        catalog.setOrder(i);

                        catalogDbAccess.insertOrUpdateCatalog(catalog.getCatalogKey(), catalog);
                    }

                    // isUpdated is true only on the path that rewrote the list.
                    isUpdated = true;
                }

                // publish the response
                listener.onFinishUpdate(arResponse, isUpdated);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see de.dranevan.ar.ICatalogManager#getAllCatalogs()
     */
    @Override
    public List<Catalog> getAllCatalogs() {
        return catalogDbAccess.getAllCatalogs();
    }


    /*
     * (non-Javadoc)
     * @see
     * de.dranevan.ar.ICatalogManager#updateCatalog(java.lang.String)
	 */
    @Override
    public IA2MTask updateCatalog(final String catalogKey, final IUpdateListener listener) {
        return this.catalogAccess.requestCatalog(catalogKey, new IRequestListener<Catalog>() {

            /*
             * (non-Javadoc)
             * @see
             * de.dranevan.ar.McRequest.IRequestListener#onProgressRequest
             * (java .lang.Integer, java.lang.Integer)
              */
            @Override
            public void onProgressRequest(Integer currentProgress, Integer maxProgress) {
                listener.onProgressUpdate(currentProgress, maxProgress);
            }

            /*
             * (non-Javadoc)
             * @see
             * de.dranevan.ar.McRequest.IRequestListener#onFinishRequest
             * (de .dranevan.ar.McResponse, java.util.List)
              */
            @Override
            public void onFinishRequest(McResponse response, List<Catalog> catalogList) {
                ArResponse arResponse = McResponseMapper.mapToArResponse(response);
                boolean isDownloaded = false;

                // Only the first catalog of the response is kept. It is stored under the requested
                // catalogKey, not under the key it carries.
                if ((arResponse.getCode() == ArResponse.Code.OK) && (catalogList.size() > 0))
                {
                    // save the catalog to the database
                    Catalog catalog = catalogList.get(0);
                    catalogDbAccess.insertOrUpdateCatalog(catalogKey, catalog);

                    isDownloaded = true;
                }

                // publish the response
                listener.onFinishUpdate(arResponse, isDownloaded);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see
     * de.dranevan.ar.ICatalogManager#getCatalog(java.lang.String)
	 */
    @Override
    public Catalog getCatalog(String catalogKey) {
        return catalogDbAccess.getCatalog(catalogKey);
    }


    /*
     * (non-Javadoc)
     * @see
     * de.dranevan.ar.ICatalogManager#updateCatalogCover(java.lang .String)
	 */
    @Override
    public IA2MTask updateCatalogCover(final String catalogKey, final IUpdateListener listener) {
        final Catalog catalog = this.getCatalog(catalogKey);

        // Returns null instead of a task when the catalog is not in the database. The listener is
        // then never called, so callers must check for null.
        if (catalog == null) {
            return null;
        }

        // call the function for the update of catalog files
        return this.updateCatalogFileMaps(catalog, new String[]{catalog.getCoverKey()}, ArLibConstants.getCatalogDir(catalog.getCatalogKey(), false), listener);
    }

    /*
     * (non-Javadoc)
     * @see
     * de.dranevan.ar.ICatalogManager#getCatalogCover(java.lang.String)
	 */
    @Override
    public Drawable getCatalogCover(String catalogKey) {
        Drawable catalogCover = null;

        Catalog catalog = getCatalog(catalogKey);

        if (catalog == null) {
            return null;
        }

        // create a file from the path of the local file
        File file = this.getCatalogFile(catalog, catalog.getCoverKey());

        // the catalog cover
        if ((file != null) && file.exists()) {
            catalogCover = Drawable.createFromPath(file.getAbsolutePath());
        }

        return catalogCover;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.dranevan.ar.ICatalogManager#isCatalogCoverUpdateNeeded()
	 */
    @Override
    public boolean isCatalogCoverUpdateNeeded(String catalogKey) {
        Catalog catalog = getCatalog(catalogKey);

        if (catalog == null) {
            return false;
        }

        // True when the cover file is missing, or its recorded local version is absent or differs
        // from the remote one. False when the catalog has no such file map.
        return this.isCatalogFileMapUpdateNeeded(catalog, catalog.getCoverKey());
    }


    @Override
    public void cleanup() {
        // Nothing to do here
    }

    /**
     * Updates or download a file with the passed fileMapKeys in the passed fileDirectory.
     *
     * @param catalog       the catalog
     * @param fileMapKeys   the file map keys
     * @param fileDirectory the file directory
     * @param listener      the listener
     * @return the iA2 m task
     */
    private IA2MTask updateCatalogFileMaps(final Catalog catalog, String[] fileMapKeys, File fileDirectory, final IUpdateListener listener) {
        // get the list of file-maps for the passed file map keys
        final List<Map<String, String>> fileMaps = catalog.getFileMaps(fileMapKeys);

        // request the files and return the "Cancelable" response
        return this.fileAccess.requestFiles(fileMaps, fileDirectory, new IRequestListener<File>() {

            /*
             * (non-Javadoc)
             * @see
             * de.dranevan.ar.FileAccess.IRequestListener#onProgressRequest
             * (java.lang.Integer, java.lang.Integer)
              */
            @Override
            public void onProgressRequest(Integer currentProgress, Integer maxProgress) {
                listener.onProgressUpdate(currentProgress, maxProgress);
            }

            /*
             * (non-Javadoc)
             * @see
             * de.dranevan.ar.FileAccess.IRequestListener#onFinishRequest
             * (de.dranevan.ar.McResponse, java.util.List)
              */
            @Override
            public void onFinishRequest(McResponse response, List<File> fileList) {
                ArResponse arResponse = McResponseMapper.mapToArResponse(response);
                boolean isUpdated = false;

                // Versions are taken from the requested file maps, not from fileList. Any
                // non-empty OK result records every requested map's remote version as the local
                // one.
                if ((arResponse.getCode() == ArResponse.Code.OK) && (fileList != null) && (fileList.size() > 0)) {
                    // get the local file versions of the catalog to update
                    // the versions with the new files
                    Map<String, String> localFileVersions = catalog.getLocalFileVersions();

                    // in case that the local file version is null create a new object
                    if (localFileVersions == null) {
                        // A null map means no file version has been recorded yet for this catalog.
                        localFileVersions = new HashMap<String, String>();
                    }

                    // add the version of every created file
                    for (Map<String, String> fileMap : fileMaps) {
                        // put the version of the loaded file into the local
                        // file versions object
                        localFileVersions.put(fileMap.get("key"), fileMap.get("version"));

                        // isUpdated stays false when fileMaps is empty, even on an OK response.
                        isUpdated = true;
                    }

                    // save the object with the latest file versions
                    catalogDbAccess.updateCatalogLocalFileVersions(catalog.getCatalogKey(), localFileVersions);
                }

                // publish the response
                listener.onFinishUpdate(arResponse, isUpdated);
            }
        });
    }

    /**
     * The function returns the local file for the passed fileMapKey. If no file map exists, null will be returned.
     *
     * @param catalog    the catalog
     * @param fileMapKey the file map key
     * @return the catalog file
     */
    private File getCatalogFile(Catalog catalog, String fileMapKey) {
        File file = null;

        List<Map<String, String>> fileMaps = catalog.getFileMaps(fileMapKey);
        if (fileMaps.size() > 0) {
            // Only the first file map for the key is used. getCatalogDir creates the catalog dir
            // as a side effect, even on this read path.
            file = getFileInDir(ArLibConstants.getCatalogDir(catalog.getCatalogKey(), false), fileMaps.get(0).get("name"));
        }

        return file;
    }

    /**
     * Returns the file with the passed name inside the passed directory, or null if the name does not denote a file inside that directory.
     *
     * @param dir  the directory
     * @param name the file name
     * @return the file or null
     */
    private static File getFileInDir(File dir, String name) {
        File file = new File(dir, name);
        try {
            // Same canonical-path check as ArLibConstants.getChildDir, but a rejected name, or one
            // that cannot be canonicalized, yields null instead of an exception.
            if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * The function returns true in case a local copy of a catalog-file is missing or the local file version of the passed fileMapKey is not the current version.
     *
     * @param catalog    the catalog
     * @param fileMapKey the file map key
     * @return true, if it is a catalog file is update needed
     */
    private boolean isCatalogFileMapUpdateNeeded(Catalog catalog, String fileMapKey) {
        // get the local file versions of the catalog to update the versions
        // with the new files
        Map<String, String> localFileVersions = catalog.getLocalFileVersions();

        // A missing versions map or a missing key both mean there is no local version, which
        // counts as outdated below.
        String localFileVersion = (localFileVersions == null) ? null : localFileVersions.get(fileMapKey);

        // get the remote version of the file-map. if a local copy of the file
        // does not exist or the remote version is not equal to the local
        // version, mark the file as update needed
        List<Map<String, String>> fileMaps = catalog.getFileMaps(fileMapKey);
        if (fileMaps.size() > 0) {
            File file = getFileInDir(ArLibConstants.getCatalogDir(catalog.getCatalogKey(), false), fileMaps.get(0).get("name"));

            // A null file, from a name escaping the catalog dir, never requests an update.
            // Otherwise a missing version, a differing version or an absent file does.
            if ((file != null) && ((localFileVersion == null) || (!fileMaps.get(0).get("version").equals(localFileVersion)) || !file.exists())) {
                return true;
            }
        }

        // Also reached when the catalog has no file map for the key.
        return false;
    }
}
