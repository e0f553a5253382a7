package de.dranevan.ar.mediaconnector;

import de.dranevan.ar.Catalog;
import de.dranevan.ar.IA2MTask;

/**
 * Interface of Media Connector Catalog data representation.
 */
public interface ICatalogAccess {

    IA2MTask requestAllCatalogs(IRequestListener<Catalog> requestListener);


    /**
     * Results arrive through the listener, as a list even for a single id.
     */
    IA2MTask requestCatalog(String catalogId, IRequestListener<Catalog> requestListener);

}
