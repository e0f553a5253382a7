/*
 * Downloads a list of described files into a directory. Each entry's name, url and size are
 * collected into a name-to-URL map and a byte total before one downloader task is started. The
 * task's progress and finish callbacks are forwarded to the request listener, with the summed size
 * as the progress maximum. Empty input finishes at once, and a bad URL ends the call with an
 * error.
 */
package de.dranevan.ar.mediaconnector;

import de.dranevan.ar.AsyncA2MTask;
import de.dranevan.ar.IA2MTask;
import de.dranevan.ar.utils.FilesDownloaderTask;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Accessor to the processed Media Connector file data (content pupload files).
 */
public class FileAccess implements IFileAccess {

    private static final String LOG_TAG = "A2M_MC_FILE_ACCESS";

    /* (non-Javadoc)
     * @see de.dranevan.ar.mediaconnector.IFileAccess#requestFiles(java.util.List, java.io.File, de.dranevan.ar.mediaconnector.IRequestListener)
     */
    @Override
    public IA2MTask requestFiles(List<Map<String, String>> files, File directory, IRequestListener<File> requestListener) {
        Map<String, URL> urls = new HashMap<String, URL>();

        int totalSize = 0;
        FilesDownloaderTask task = null;

        try {
            if (files != null) {
                for (Iterator i = files.iterator(); i.hasNext(); ) {
                    Map<String, String> item = (Map<String, String>) i.next();

                    // collecting
                    urls.put(item.get("name"), new URL(item.get("url")));

                    // A missing or non-numeric size throws NumberFormatException, which is not
                    // caught here.
                    totalSize += Integer.parseInt(item.get("size"));
                }
            }

            if (urls.size() == 0) {
                // Without files the listener gets OK and a null list at once, and the returned
                // wrapper holds a null task.
                requestListener.onFinishRequest(new McResponse(McResponse.Code.OK, null), null);
            } else {
                // The anonymous listener needs an effectively final copy; sizes "100" and "250"
                // give a maximum of 350.
                final int finalTotalSize = totalSize;
                task = new FilesDownloaderTask(directory, false, new FilesDownloaderTask.FilesDownloaderTaskListener() {

                    @Override
                    public void onProgressUpdateFilesDownloaderTask(McResponse response, Integer progress) {
                        requestListener.onProgressRequest(progress, finalTotalSize);
                    }

                    @Override
                    public void onFinishFilesDownloaderTask(McResponse response, List<File> fileList) {
                        requestListener.onFinishRequest(response, fileList);
                    }
                });

                task.execute(urls);
            }

        } catch (MalformedURLException e) {
            // URLs collected so far are dropped and no download starts; the listener gets
            // ERROR_DATA_FORMAT.
            requestListener.onFinishRequest(new McResponse(McResponse.Code.ERROR_DATA_FORMAT, "400 Bad request"), null);
        }

        return new AsyncA2MTask(task);
    }

}
