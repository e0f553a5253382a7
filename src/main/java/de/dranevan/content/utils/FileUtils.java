package de.dranevan.content.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Helper class for file- and directory-related tasks.
 */
public class FileUtils {

	/**
	 * Delete all files and directories in specified directory
	 *
	 * @param dir
	 */
	public static void emptyDir(final File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}

		for (final File file : dir.listFiles()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				emptyDir(file);
				file.delete();
			}
		}
	}

	/**
	 * Delete specified directory
	 *
	 * @param dir
	 */
	public static void removeDir(final File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}

		FileUtils.emptyDir(dir);
		dir.delete();
	}

	/**
	 * Copy source file to destination file
	 *
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFile(final File source, final File dest)
			throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			final byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * Copy source folder to destination folder
	 *
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFiles(final File source, final File dest)
			throws IOException {
		if (source == null || !source.exists()) {
			return;
		}
		dest.mkdirs();

		for (final File file : source.listFiles()) {
			if (file.isFile()) {
				final File destFile = new File(dest, file.getName());
				if (destFile.exists()) {
					destFile.delete();
				}
				copyFile(file, destFile);
			} else {
				copyFiles(file, new File(dest, file.getName()));
			}
		}
	}

	/**
	 * Move the files from source folder to destination folder
	 *
	 * @param source
	 * @param dest
	 * @throws Exception
	 */
	public static void moveDirFiles(final File source, final File dest)
			throws Exception {
		if (dest.exists()) {
			FileUtils.removeDir(dest);
		}

		if (!source.renameTo(dest)) {
			dest.mkdirs();

			copyFiles(source, dest);
			FileUtils.removeDir(source);
		}

	}

	/**
	 * Returns the contents of the file as a string, each line ended by a line
	 * break.
	 */
	public static String getFileContents(final File file) throws IOException {
		final InputStream inputStream = new FileInputStream(file);
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(inputStream));
		final StringBuilder sb = new StringBuilder();

		boolean done = false;

		try {
			while (!done) {
				final String line = reader.readLine();
				done = (line == null);

				if (line != null) {
					sb.append(line).append('\n');
				}
			}
		} finally {
			reader.close();
			inputStream.close();
		}

		return sb.toString();
	}
}
