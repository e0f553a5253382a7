/*
 * Receives content package download progress and the final McResponse with its package.
 */
package de.dranevan.ar;

import de.dranevan.ar.mediaconnector.McResponse;

public interface IDownloadListener {

    public void onFinishDownloadContentPackage(McResponse mcResponse, ContentPackage contentPackage);

    public void onProgressUpdateDownloadContentPackage(Integer progress, Integer total);
}
