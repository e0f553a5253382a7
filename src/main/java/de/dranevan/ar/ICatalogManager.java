/*
 * Declares catalog operations: update methods return cancellable IA2MTask handles and report
 * through IUpdateListener, getters return stored catalogs and cover drawables, and there is a
 * cover freshness check.
 */
package de.dranevan.ar;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * <p>Interface that handles any requests on manager level concerning Catalog.</p>
 */

public interface ICatalogManager {


    public IA2MTask updateCatalog(String catalogKey, IUpdateListener updateListener);

    public IA2MTask updateAllCatalogs(IUpdateListener updateListener);

    public Catalog getCatalog(String catalogKey);

    public List<Catalog> getAllCatalogs();

    public IA2MTask updateCatalogCover(String catalogKey, IUpdateListener updateListener);

    public Drawable getCatalogCover(String catalogKey);

    public boolean isCatalogCoverUpdateNeeded(String catalogKey);

    public void cleanup();
}
