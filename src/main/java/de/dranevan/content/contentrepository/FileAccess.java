/*
 * Starts a background download of described files into a directory and passes the downloader's
 * progress and result to an IRequestListener. Each entry gives a name, URL and optional size;
 * names map to URLs for the downloader, and the sizes are summed to form the progress maximum.
 */
package de.dranevan.content.contentrepository;

import de.dranevan.content.AsyncA2MTask;
import de.dranevan.content.IA2MTask;
import de.dranevan.content.utils.FilesDownloaderTask;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileAccess implements IFileAccess {

    /** Constants **/
    private final static String LOG_TAG = "A2M_CR_FILE_ACCESS";

    @Override
    public IA2MTask requestFiles(List<Map<String, String>> fileInfoList, File path, final IRequestListener<File> listener) {

        FilesDownloaderTask downloadTask = null;
        // Final because the anonymous listener below captures it; the sum is built in tempSize and
        // copied once.
        final int totalSize;

        try {
            // Gather info about content to be downloaded
            Map<String, URL> metaFiles = new HashMap<String, URL>();
            int tempSize  = 0;
            if (fileInfoList != null) {
                for (Map<String, String> metaFile : fileInfoList) {
                    // A later entry with the same name replaces the earlier URL, yet its size is
                    // still added, e.g. sizes "100" and "250" for one name give 350.
                    metaFiles.put(metaFile.get("name"), new URL(metaFile.get("url")));

                    // calculate the filesizes
                    if (metaFile.get("size") != null)
                        tempSize += Integer.parseInt(metaFile.get("size"));
                }
            }
            totalSize = tempSize;

            // A null or empty list finishes at once with OK and null data, and the returned
            // wrapper holds no task.
            if (metaFiles.size() == 0)
                listener.onFinishRequest(new CrResponse(CrResponse.Code.OK, null), null);
            else {
                downloadTask = new FilesDownloaderTask(path, false, new FilesDownloaderTask.FilesDownloaderTaskListener() {
                    @Override
                    public void onProgressUpdateFilesDownloaderTask(CrResponse response, Integer progress) {
                        listener.onProgressRequest(progress, totalSize);
                    }

                    @Override
                    public void onFinishFilesDownloaderTask(CrResponse response, List<File> files) {
                        listener.onFinishRequest(response, files);
                    }
                });
                downloadTask.execute(metaFiles);
            }

        } catch (MalformedURLException e) {
            // One malformed URL fails the whole request with ERROR_DATA_FORMAT before any download
            // starts.
            listener.onFinishRequest(new CrResponse(CrResponse.Code.ERROR_DATA_FORMAT, "400 Bad request"), null);
        }
        return new AsyncA2MTask(downloadTask);
    }
}
