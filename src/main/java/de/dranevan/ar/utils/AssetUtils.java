package de.dranevan.ar.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asset Utilities
 */
public class AssetUtils {
    private static final String LOG_TAG = "ASSET_UTILS";

    /**
     * Copy recursively all files from asset to the folder in phone storage.
     * @param ctx Context
     * @param assetFolder Folder in assets
     * @param targetDir Folder in device data storage
     */
    public static void copyAssetFolder(Context ctx, String assetFolder, File targetDir)
    {
        // Copies recursively. Any I/O error is swallowed, so the copy may be partial with no sign
        // of it.
        AssetManager assetManager = ctx.getAssets();
        try {
            String [] files = assetManager.list(assetFolder);
            targetDir.mkdirs();
            for (String item : files) {
                AssetUtils.copyInnerAssetFolder(ctx, assetFolder, targetDir, item);
            }

        } catch (IOException e) {
            // Failed to access asset folder, do nothing
        }
    }

    /**
     * currentItem is a path relative to assetFolder, e.g. "models/a.obj", and is mirrored under
     * targetDir.
     */
    private static void copyInnerAssetFolder(Context ctx, String assetFolder, File targetDir, String currentItem)
    {
        AssetManager assetManager = ctx.getAssets();
        try {
            String [] files = assetManager.list(assetFolder + "/" + currentItem);
            // AssetManager gives no direct folder test. An empty listing is taken to mean a file,
            // so an empty asset folder is also treated as a file.
            if (files == null || files.length == 0) {
                // not an asset folder
                throw new IOException();
            }
            File newDir = new File(targetDir, currentItem);
            newDir.mkdirs();
            for (String item : files) {
                // The full relative path is passed down while targetDir stays the same, so nesting
                // is rebuilt by the path.
                AssetUtils.copyInnerAssetFolder(ctx, assetFolder, targetDir, currentItem + "/" + item);
            }
        }
        catch(IOException e) {
            // not a folder, do actual copying the file
            AssetUtils.copyFileAsset(ctx, assetFolder, targetDir, currentItem);
        }
    }

    /**
     * Copy file from assets to the folder in phone memory
     * @param ctx Context
     * @param assetFolder Asset folder
     * @param targetDir Target folder
     * @param filename Asset filename
     */
    private static void copyFileAsset(Context ctx, String assetFolder, File targetDir, String filename) {
        // The parent directory of targetFile must already exist. copyInnerAssetFolder creates it
        // before recursing.
        AssetManager assetManager = ctx.getAssets();

        InputStream in = null;
        OutputStream out = null;
        File targetFile = new File(targetDir, filename);
        try {
            in = assetManager.open(assetFolder + "/" + filename);
            out = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Failed to copy the asset file, the partial copy is removed
            if (out != null) {
                targetFile.delete();
            }
        } finally {
            try {
                if (out != null) { out.close(); }
                if (in != null) { in.close(); }
            } catch (IOException e) {
                // nothing left to release
            }
        }

    }
}
