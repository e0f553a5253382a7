package de.dranevan.content.utils;

import android.os.AsyncTask;

import de.dranevan.content.ContentLibConstants;
import de.dranevan.content.contentrepository.CrResponse;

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
 * Threaded utility for download group of file in background to specified
 * directory
 */
public class FilesDownloaderTask extends
		AsyncTask<Map<String, URL>, Integer, List<File>> {

	/**
	 * Interface for receiving notifications from the FilesDownloaderTask.
	 */
	public interface FilesDownloaderTaskListener {
		/**
		 * Callback for every progress update. Is been called with the correct
		 * response in regard to the success of the task.
		 *
		 * @param response
		 * @param progress
		 */
		void onProgressUpdateFilesDownloaderTask(final CrResponse response,
				final Integer progress);

		/**
		 * Callback for successful / erroneous task execution
		 *
		 * @param response
		 * @param files
		 *            null or list of downloaded files
		 */
		void onFinishFilesDownloaderTask(final CrResponse response,
				final List<File> files);
	}

	private static final String LOG_TAG = "FILES_DOWNLOADER";

	private FilesDownloaderTaskListener listener = null;

	private File tempDir = null;
	private File targetDir = null;
	private CrResponse response = null;

	private boolean targetDirShouldBeEmptied = true;

	/**
	 * Constructor
	 *
	 * @param targetDir
	 * @param targetDirShouldBeEmptied
	 *            if TRUE the directory will be empty. If FALSE the files will
	 *            be moved over as single files, possibly leaving files that
	 *            have not been updated
	 * @param listener
	 */
	public FilesDownloaderTask(final File targetDir,
			final boolean targetDirShouldBeEmptied,
			final FilesDownloaderTaskListener listener) {
		super();

		this.listener = listener;
		this.targetDir = targetDir;
		// The temp directory is named after the target's last path element. Two tasks whose
		// targets share a name use the same temp directory.
		this.tempDir = new File(ContentLibConstants.getTempDir(), "download_"
				+ targetDir.getName());
		this.tempDir.mkdirs();
		this.targetDirShouldBeEmptied = targetDirShouldBeEmptied;
	}

	/**
	 * Start source download and saving of the files into tmp folder. In case of
	 * successful download all file will be move into specified target folder In
	 * case of an error the temp folder will be deleted.
	 */
	@Override
	protected List<File> doInBackground(
			final Map<String, URL>... contentFileMaps) {
		final List<File> downloadedFiles;
		// Stays null during the download. Progress callbacks therefore receive a null response.
		this.response = null;

		try {
			downloadedFiles = downloadFilesToDirectory(this.tempDir,
					contentFileMaps[0]);
			// Cancelled: the partial files stay in the temp directory, which onCancelled removes.
			if (downloadedFiles == null) {
				return null;
			}
			// Emptying replaces the target as a whole. Otherwise downloaded files overwrite single
			// files and others stay.
			if (this.targetDirShouldBeEmptied) {
				FileUtils.moveDirFiles(this.tempDir, this.targetDir);
			} else {
				FileUtils.copyFiles(this.tempDir, this.targetDir);
				FileUtils.removeDir(this.tempDir);
			}

			this.response = new CrResponse(CrResponse.Code.OK, "200 OK");
		} catch (final Exception e) {
			this.response = new CrResponse(CrResponse.Code.ERROR_UNKNOWN,
					e.getMessage());

			FileUtils.removeDir(this.tempDir);

			return null;
		}
		return downloadedFiles;
	}

	/**
	 * Downloads the files of the map into the target directory. Entries
	 * without a download URL are created as directories.
	 *
	 * @param targetDirectory
	 * @param downloadURLMap
	 * @return list of downloaded files and directories, at their paths in the
	 *         task's target directory, or null if cancelled
	 */
	private List<File> downloadFilesToDirectory(final File targetDirectory,
			final Map<String, URL> downloadURLMap) throws IOException {
		int count;
		int total = 0;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection conn = null;

		final List<File> downloadedFiles = new ArrayList<File>();
		// Clears leftovers of an earlier run, so they are not moved into the target.
		FileUtils.emptyDir(targetDirectory);

		final byte data[] = new byte[8192];

		// Keys are relative paths inside targetDirectory, and a null URL marks a directory entry.
		// Entries follow the map's iteration order.
		for (final String filePath : downloadURLMap.keySet()) {
			final URL downloadURL = downloadURLMap.get(filePath);

			if (downloadURL != null) { // This is a file
				final File curFile = resolveInDirectory(targetDirectory,
						filePath);
				final File curDir = curFile.getParentFile();
				if ((curDir != null) && !curDir.exists()) {
					curDir.mkdirs();
				}
				downloadedFiles.add(new File(this.targetDir, filePath));

				try {
					conn = (HttpURLConnection) downloadURL.openConnection();
					// Both timeouts are 10000 ms, 10 seconds.
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(10000);

					input = new BufferedInputStream(conn.getInputStream());
					output = new FileOutputStream(curFile);

					// allow canceling
					while ((count = input.read(data)) != -1
							&& !isCancelled()) {
						// Progress is the byte count summed over all files so far, not per file.
						// It is reported on every buffer read.
						total += count;
						publishProgress(total);
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					output = null;

					input.close();
					input = null;

					if (conn != null) {
						conn.disconnect();
					}
					conn = null;

				} catch (final Throwable t) {
					if (output != null) {
						output.flush();
					}
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					// Rethrown so doInBackground reports the error and deletes the temp directory.
					throw t;
				}
			} else { // This is a directory. Create it.
				final File curDir = resolveInDirectory(targetDirectory,
						filePath);
				if (!curDir.exists()) {
					curDir.mkdirs();
				}
				downloadedFiles.add(new File(this.targetDir, filePath));
			}

			// Checked after each entry, so cancelling stops before the next file starts.
			if (isCancelled()) {
				this.response = new CrResponse(CrResponse.Code.CANCELLED, null);
				return null;
			}

		}
		return downloadedFiles;
	}

	/**
	 * Resolves the relative path against the base directory and ensures the
	 * result lies within the base directory.
	 */
	private static File resolveInDirectory(final File baseDir,
			final String relativePath) throws IOException {
		// Canonical paths resolve "..", "." and symlinks. "sub/../x" is accepted, but "../x"
		// resolves outside base and throws. The added separator keeps a sibling such as "/tmp/dl2"
		// from passing as inside "/tmp/dl". The returned File is the non-canonical one.
		final File file = new File(baseDir, relativePath);
		final File base = baseDir.getCanonicalFile();
		final File resolved = file.getCanonicalFile();
		if (!resolved.equals(base)
				&& !resolved.getPath().startsWith(
						base.getPath() + File.separator)) {
			throw new IOException("Invalid file path: " + relativePath);
		}
		return file;
	}

	/**
	 * Set new listener (i.e. after changing activity)
	 *
	 * @param listener
	 */
	public void setListener(final FilesDownloaderTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Update the progress report view
	 */
	@Override
	protected void onProgressUpdate(final Integer... progress) {
		if (this.listener != null) {
			this.listener.onProgressUpdateFilesDownloaderTask(this.response,
					progress[0]);
		}
	}

	/**
	 * Remove the tmp folder in case downloading was canceled
	 */
	@Override
	protected void onCancelled() {
		// Runs on the UI thread after cancel(). The background work may still be writing into the
		// directory being removed.
		FileUtils.removeDir(this.tempDir);
	}

	/**
	 * After completing the task update the view
	 */
	@Override
	protected void onPostExecute(final List<File> files) {
		// files is null on error or cancel, and response tells which.
		if (this.listener != null) {
			this.listener.onFinishFilesDownloaderTask(this.response, files);
		}
	}
}
