package de.dranevan.ar;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * <p>Interface that handles any requests on manager level concerning Content Package.</p>
 *
 */

public interface IContentPackageManager {

    /**
     * <p>Requests the list of Content Packages of a catalog.</p>
     *
     * <p>
     * Only metadata of the packages is requested, not their contents.
     * Packages that are no longer returned are removed from the database, new or changed ones are stored.
     * </p>
     *
     * @param catalogKey identifier of the catalog
     * @return async ar task
     */
    public IA2MTask updateContentPackagesByCatalog(String catalogKey, IUpdateListener updateListener);

    /**
     * Reads stored data only. Run updateContentPackagesByCatalog to refresh it.
     */
    public List<ContentPackage> getContentPackagesByCatalog(String catalogKey);

    public List<ContentPackage> getFavoriteContentPackagesByCatalog(String catalogKey);

    public IA2MTask updateContentPackage(String contentPackageKey, IUpdateListener updateListener);

    public ContentPackage getContentPackage(String contentPackageKey);

    public ContentPackage getContentPackageByCatalog(String contentPackageKey, String catalogKey);

    public Drawable getContentPackageCover(String contentPackageKey);

    /**
     * ContentPackageManager returns null for an unknown key, without notifying the listener.
     */
    public IA2MTask updateContentPackageCover(String contentPackageKey, IUpdateListener updateListener);

    public boolean isContentPackageCoverUpdateNeeded(String contentPackageKey);

    public IA2MTask updateContentPackageBinary(String contentPackageKey, IUpdateListener updateListener);

    /**
     * ContentPackageManager returns true when the local version is missing or differs, or the
     * extracted file is absent.
     */
    public boolean isContentPackageBinaryUpdateNeeded(String contentPackageKey);

    /**
     * ContentPackageManager ignores a missing or unparsable contentpackages.json without reporting
     * it.
     */
    public void importFromInitialImportAssets();

    public void markContentPackageAsFavorite(String contentPackageKey, String catalogKey, boolean isFavorite);

    public void removeAllContentPackages();

    public void cleanup();


}
