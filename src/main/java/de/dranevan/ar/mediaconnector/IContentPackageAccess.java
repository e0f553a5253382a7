/*
 * Declares asynchronous Media Connector lookups of a single content package by id, or of all
 * packages in a catalog, each returning a task handle.
 */
package de.dranevan.ar.mediaconnector;

import de.dranevan.ar.ContentPackage;
import de.dranevan.ar.IA2MTask;

/**
 * Interface of Media Connector Content Package data representation.
 */
public interface IContentPackageAccess {

    IA2MTask requestContentPackage(String packageId, IRequestListener<ContentPackage> requestListener);


    IA2MTask requestContentPackagesByCatalog(String catalogId, IRequestListener<ContentPackage> requestListener);

}
