package de.dranevan.ar.utils;

import android.os.AsyncTask;

import de.dranevan.ar.ArLibConstants;
import de.dranevan.ar.mediaconnector.McResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Task downloads files from the remote server via the provided URLs and stores them in the provided target directory.
 */
public class FilesDownloaderTask extends AsyncTask<Map<String, URL>, Integer, List<File>> {

    /**
     * Tag for log output.
     */
    private static final String LOG_TAG = "FILES_DOWNLOADER";

    /**
     * Callbacks run on the main thread. On cancel, onFinish receives a CANCELLED response and a
     * null list.
     */
    public interface FilesDownloaderTaskListener {
        public void onFinishFilesDownloaderTask(McResponse response, List<File> result);
        public void onProgressUpdateFilesDownloaderTask(McResponse response, Integer progress);
    }

    private FilesDownloaderTaskListener listener = null;
    private File tempDir = null;
    private File targetDir = null;
    private McResponse response = null;
    private boolean targetDirShouldBeEmptied = true;

    public FilesDownloaderTask(File targetDir,
                               boolean targetDirShouldBeEmptied,
                               FilesDownloaderTaskListener listener) {
        this.listener = listener;
        this.targetDir = targetDir;
        // The temp path comes from the target name, e.g. target ".../cat1" gives
        // "<temp>/download_cat1". Tasks for targets with the same name share this directory.
        this.tempDir = new File(ArLibConstants.getTempDir(), "download_" + targetDir.getName());
        this.tempDir.mkdirs();
        this.targetDirShouldBeEmptied = targetDirShouldBeEmptied;
    }


    /**
     * Downloads everything into tempDir, then hands it over to targetDir. Files reach targetDir
     * only after all downloads succeed.
     */
    @Override
    protected List<File> doInBackground(Map<String, URL>... params) {
        response = null;
        List<File> files = null;
        try {
            if (!isCancelled()) {
                files = downloadFilesToDirectory(tempDir, params[0]);
            }
            if (!isCancelled()) {
                // true replaces targetDir entirely. false merges into it and overwrites files with
                // the same relative path.
                if (targetDirShouldBeEmptied) {
                    FileUtils.moveDirFiles(tempDir, targetDir);
                } else {
                    FileUtils.copyFiles(tempDir, targetDir);
                    FileUtils.removeDir(tempDir);
                }
                // The listener gets each file at its place in targetDir, as tempDir is gone.
                for (int i = 0; i < files.size(); i++) {
                    files.set(i, new File(targetDir, files.get(i).getPath().substring(tempDir.getPath().length())));
                }
            }
            // Also reached after a cancel. AsyncTask then calls onCancelled, so listeners never
            // see this response.
            response = new McResponse(McResponse.Code.OK, "200 OK");
        } catch (Exception e) {
            response = new McResponse(McResponse.Code.ERROR_UNKNOWN, e.getMessage());
            FileUtils.removeDir(tempDir);
            files = null;
        }
        return files;
    }

    /**
     * Downloads files from remote locations to local files on the file system.
     *
     * @param targetDir Target directory where the files should be located.
     * @param mapping Filename (relative path) to download URL mapping.
     * @return List of downloaded files.
     * @throws IOException if a download fails.
     */
    private List<File> downloadFilesToDirectory(File targetDir, Map<String, URL> mapping) throws IOException {
        // One 8 KiB buffer is reused for every file.
        byte data[] = new byte[8192];
        List<File> files = new ArrayList<File>();

        // clean target dir
        FileUtils.emptyDir(targetDir);

        // Progress counts bytes summed over all files, not per file. The int counter overflows
        // past 2^31-1 bytes.
        int totalCount = 0;
        for (String name : mapping.keySet()) {
            URL url = mapping.get(name);
            // A null URL marks the key as a directory to create, not a file to fetch.
            if (url == null) {
                File targetFile = resolveInDir(targetDir, name);
                if (!targetFile.exists()) {
                    targetFile.mkdirs(); // is directory
                }
                files.add(targetFile);
            } else {
                File targetFile = resolveInDir(targetDir, name);

                // always write files to the local device
                // check if path is existing, else create it
                File parent = targetFile.getParentFile();
                if (parent != null) {
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
                // add file to the local list
                files.add(targetFile);

                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    // Connect and read each give up after 10 seconds with an IOException, which
                    // fails the whole task.
                    connection.setReadTimeout(10000); // set timeout to 10 seconds
                    connection.setConnectTimeout(10000);
                    input = new BufferedInputStream(connection.getInputStream());
                    output = new FileOutputStream(targetFile);

                    int count;
                    while ((count = input.read(data)) != -1) {
// Abandon the file download, if task was cancelled.
                        if (isCancelled()) {
                            break;
                        }
// Publish the progress of the download.
                        totalCount += count;
                        this.publishProgress(totalCount);
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    if (output != null) { output.flush(); }
                    if (output != null) { output.close(); }
                    if (input != null) { input.close(); }
                    if (connection != null) { connection.disconnect(); }
                }
            }

// Abandon creating the files, if task was cancelled.
            if (isCancelled()) {
                break;
            }
        }

        return files;
    }

    /**
     * Rejects names that resolve outside dir, e.g. "../x". A name that resolves to dir itself,
     * such as ".", is allowed.
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String canonicalDir = dir.getCanonicalPath();
        String canonicalFile = file.getCanonicalPath();
        // The separator is appended so "/a/dirx" is not accepted as inside "/a/dir".
        if (!canonicalFile.equals(canonicalDir) && !canonicalFile.startsWith(canonicalDir + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    public void setListener(FilesDownloaderTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (listener != null) {
            // Passes the current response, which doInBackground resets to null at its start.
            listener.onProgressUpdateFilesDownloaderTask(response, progress[0]);
        }
    }


    @Override
    protected void onCancelled() {
        FileUtils.removeDir(tempDir);
        if (listener != null) {
            listener.onFinishFilesDownloaderTask(new McResponse(McResponse.Code.CANCELLED, null), null);
        }
    }

    @Override
    protected void onPostExecute(List<File> result) {
        if (listener != null) {
            listener.onFinishFilesDownloaderTask(response, result);
        }
    }

}
