/*
 * Downloads a set of named URLs into a temporary directory on a background thread, unpacks each
 * downloaded file whose name ends in .zip inside that same directory, then moves or copies the
 * tree into the target directory and reports to a listener. doInBackground drives the flow:
 * downloadFilesToDirectory fetches each entry, with names checked by resolveInDir so they stay
 * inside the directory; unpackZip extracts archives; FileUtils relocates the result. The shared
 * response field carries the outcome from the background thread to the AsyncTask callbacks, which
 * run on the UI thread and pass it on. Cancellation is polled between steps and inside each copy
 * loop.
 */
package de.dranevan.ar.utils;

import android.os.AsyncTask;

import de.dranevan.ar.mediaconnector.McResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copy of the FilesDownloaderTask, but with additional zip file handling (for file keys ending with '.zip')
 */
public class ArchiveDownloaderTask extends AsyncTask<Map<String, URL>, Integer, List<File>> {

    private static final String LOG_TAG = "ARCHIVE_DOWNLOADER";

    /**
     * Callbacks run on the UI thread; the finish callback receives a null file list after an
     * exception or a cancellation.
     */
    public interface ArchiveDownloaderTaskListener {
        public void onFinishArchiveDownloaderTask(McResponse response, List<File> result);
        public void onProgressUpdateArchiveDownloaderTask(McResponse response, Integer progress);
    }

    private ArchiveDownloaderTaskListener listener = null;
    private File tempDir = null;
    private File targetDir = null;
    /**
     * Reset to null at the start of doInBackground and assigned only in the unpack-failure,
     * success and exception branches, so progress callbacks during downloading receive null.
     */
    private McResponse response = null;
    /**
     * When true, the target directory is replaced by the temporary one; when false, the downloaded
     * tree is copied over it, and files in targetDir that are not overwritten remain.
     */
    private boolean targetDirShouldBeEmptied = true;

    public ArchiveDownloaderTask(File targetDir,
                                 File tempDir,
                                 boolean targetDirShouldBeEmptied,
                                 ArchiveDownloaderTaskListener listener) {
        this.listener = listener;
        this.targetDir = targetDir;
        this.tempDir = tempDir;
        // Created up front so the temporary directory exists before downloadFilesToDirectory
        // empties and fills it.
        this.tempDir.mkdirs();
        this.targetDirShouldBeEmptied = targetDirShouldBeEmptied;
    }


    @Override
    protected List<File> doInBackground(Map<String, URL>... params) {
        response = null;
        List<File> files = null;
        boolean unzipped = false;
        try {
            if (!isCancelled()) {
                // Only the first map of the varargs is used; its keys are relative paths and its
                // values are URLs, or null for directories.
                files = downloadFilesToDirectory(tempDir, params[0]);
            }
            if (!isCancelled()) {
                // unpack the files if necessary
                for (File download: files) {
                    // The match ignores case, so DATA.ZIP is unpacked too; the archive is
                    // extracted into tempDir itself and stays there beside its contents.
                    if (download.getName().toLowerCase().endsWith(".zip")) {
                        // unzipped holds the result of the last archive tried, and the loop stops
                        // at the first failure with a data-format response.
                        unzipped = unpackZip(tempDir.getPath(), download.getName());
                        if (!unzipped) {
                            response = new McResponse(McResponse.Code.ERROR_DATA_FORMAT, "Failed to unpack ZIP.");
                            break;
                        }
                    }
                }
            }
            // The move into targetDir and the OK response happen only when an archive was unpacked
            // in this run; otherwise files is returned with response as the steps above left it.
            if (!isCancelled() && unzipped) {
                if (targetDirShouldBeEmptied) {
                    // moveDirFiles removes targetDir first and tries a rename, falling back to
                    // copy and delete, so tempDir is gone after either branch.
                    FileUtils.moveDirFiles(tempDir, targetDir);
                } else {
                    FileUtils.copyFiles(tempDir, targetDir);
                    FileUtils.removeDir(tempDir);
                }
                // The listener gets each file at its place in targetDir, as tempDir is gone.
                for (int i = 0; i < files.size(); i++) {
                    // Strips the tempDir prefix and re-roots the rest: with tempDir /c/t, the path
                    // /c/t/img/a.zip leaves /img/a.zip and becomes targetDir/img/a.zip. Only the
                    // downloaded entries are listed, not the files extracted from archives.
                    files.set(i, new File(targetDir, files.get(i).getPath().substring(tempDir.getPath().length())));
                }
                response = new McResponse(McResponse.Code.OK, "200 OK");
            }
        } catch (Exception e) {
            // Any exception ends here, including a name rejected by resolveInDir, a failed
            // download or a failed move; the temporary tree is deleted and the listener gets a
            // null list.
            response = new McResponse(McResponse.Code.ERROR_UNKNOWN, "400 Bad request");
            FileUtils.removeDir(tempDir);
            files = null;
        }
        return files;
    }

    /**
     * Extracts dir/name into dir. It returns false on an I/O error after closing the open streams,
     * while a cancellation only ends the entry loop early and still returns true.
     */
    private boolean unpackZip(String dir, String name) {
        InputStream is;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            is = new FileInputStream(dir + File.separator + name);
            zis = new ZipInputStream(new BufferedInputStream(is));

            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            // The trailing separator keeps a sibling such as /c/tmp2 from passing the prefix test
            // for /c/tmp.
            String canonicalDir = new File(dir).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null && !isCancelled()) {
                String filename = ze.getName();
                final File file = new File(dir + File.separator + filename);
                // Skip entries that would end up outside of the target directory
                if (!file.getCanonicalPath().startsWith(canonicalDir)) {
                    // Closing the entry moves the stream past the skipped entry's data.
                    zis.closeEntry();
                    continue;
                }
                // Need to create directories if not exists, or it will generate an Exception...
                if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    // An archive need not contain entries for parent directories, so the parent is
                    // created before the file is written.
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    fout = new FileOutputStream(file);
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    zis.closeEntry();
                }
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fout != null) { fout.close(); }
                if (zis != null) { zis.close(); }
            } catch (IOException ignored) {
                // nothing left to release
            }
            return false;
        }
        return true;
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
        // One 8 KB buffer is reused for every download.
        byte data[] = new byte[8192];
        List<File> files = new ArrayList<File>();

        // clean target dir
        FileUtils.emptyDir(targetDir);

        // Progress is cumulative over all files, so the listener sees the total bytes received so
        // far, held in an int, rather than per-file counts.
        int totalCount = 0;
        for (String name : mapping.keySet()) {
            URL url = mapping.get(name);
            // A null URL marks a directory entry, which is created and listed but not fetched.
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
                    connection.setReadTimeout(10000); // set timeout to 10 seconds
                    connection.setConnectTimeout(10000);
                    // getInputStream throws for a failed connection or an HTTP error status; the
                    // exception propagates out of this method and aborts the whole batch.
                    input = new BufferedInputStream(connection.getInputStream());
                    output = new FileOutputStream(targetFile);

                    int count;
                    while ((count = input.read(data)) != -1) {
// Abandon the file download, if task was cancelled.
                        if (isCancelled()) {
                            // This leaves a partial file behind; the finally block still closes
                            // the streams, and onCancelled later removes tempDir.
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
     * Rejects names whose canonical path leaves dir: ../x.png throws, while img/../a.png resolves
     * to dir/a.png and passes; dir itself is also accepted.
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String canonicalDir = dir.getCanonicalPath();
        String canonicalFile = file.getCanonicalPath();
        if (!canonicalFile.equals(canonicalDir) && !canonicalFile.startsWith(canonicalDir + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    public void setListener(ArchiveDownloaderTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (listener != null) {
            // progress[0] is the cumulative byte count published by downloadFilesToDirectory.
            listener.onProgressUpdateArchiveDownloaderTask(response, progress[0]);
        }
    }


    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancellation, so the partial
        // temporary tree is deleted here and the listener gets a CANCELLED response.
        FileUtils.removeDir(tempDir);
        if (listener != null) {
            listener.onFinishArchiveDownloaderTask(new McResponse(McResponse.Code.CANCELLED, null), null);
        }
    }

    @Override
    protected void onPostExecute(List<File> result) {
        if (listener != null) {
            // result is null when doInBackground caught an exception.
            listener.onFinishArchiveDownloaderTask(response, result);
        }
    }

}
