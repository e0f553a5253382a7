/*
 * Copies an Android asset folder tree into a directory on disk. The public entry lists the top
 * level, the inner helper recurses by treating any path that lists children as a folder and
 * anything else as a file, and the file helper streams single assets. IOExceptions are caught and
 * dropped, so partial copies go unreported.
 */
package de.dranevan.content.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper methods for managing Android assets.
 */
public class AssetUtils {

	private static final String LOG_TAG = "ASSET_UTILS";

	/**
	 * Android asset to directory copy function
	 */
	public static void copyAssetFolder(final Context appContext,
			final String folderName, final File targetDir) {
		final AssetManager assetManager = appContext.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(folderName);
			targetDir.mkdirs();

			// call copy helper to recurse through inner levels
			for (final String filename : files)
				copyInnerAssetFolder(appContext, folderName, targetDir,
						filename);
		} catch (final IOException e) {
			return;
		}
	}

	private static void copyInnerAssetFolder(final Context appContext,
			final String folderName, final File targetDir, final String file) {
		final AssetManager assetManager = appContext.getAssets();
		String[] files = null;
		try {
			// Listing is the folder test: a path with children is a directory, while an empty
			// listing (a file or an empty folder) goes through the thrown IOException into the
			// catch that copies it as a file.
			files = assetManager.list(folderName + "/" + file);
			// folder contained anything?
			if (files != null && files.length != 0) {
				// folder
				final File newDir = new File(targetDir, file);
				// The recursion keeps folderName and targetDir fixed and grows the relative path,
				// e.g. "a" then "a/b.txt", so nested files land under targetDir/a.
				newDir.mkdirs(); // create folder
				// recursively copy folder content
				for (final String filename : files)
					copyInnerAssetFolder(appContext, folderName, targetDir,
							file + "/" + filename);
			} else {
				// was folder but got no content --> treat like a file
				throw new IOException();
			}
		} catch (final IOException e) {
			// file
			copyFileAsset(appContext, folderName, targetDir, file);
		}
	}

	private static void copyFileAsset(final Context appContext,
			final String folderName, final File targetDir, final String filename) {
		InputStream in = null;
		OutputStream out = null;
		final File file = new File(targetDir, filename);
		try {
			in = appContext.getAssets().open(folderName + "/" + filename);
			out = new FileOutputStream(file);

			final byte[] buf = new byte[1024];
			int len = in.read(buf);
			while (len != -1) {
				out.write(buf, 0, len);
				len = in.read(buf);
			}
		} catch (final IOException e) {
			return;
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (final IOException e) {
			}
		}
	}
}
