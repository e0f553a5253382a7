package de.dranevan.ar.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Recursively empties a directory.
     *
     * @param dir Directory to be emptied.
     */
    public static void emptyDir(File dir) {
        if (dir != null && dir.exists()) {
            // listFiles returns null when dir is a file or cannot be read.
            for (File current : dir.listFiles()) {
                if (current.isFile()) {
                    current.delete();
                } else if (current.isDirectory()) {
                    FileUtils.emptyDir(current);
                    current.delete();
                }
            }
        }
    }

    /**
     * Recursively removes a directory (empties and deletes).
     *
     * @param dir Directory to be removed.
     */
    public static void removeDir(File dir) {
        if (dir != null && dir.exists()) {
            FileUtils.emptyDir(dir);
            dir.delete();
        }
    }

    /**
     * Copies a file to the new location
     *
     * @param src Source
     * @param dst Destination
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the file. It never returns 0 here, since the buffer is
            // not empty.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {in.close();}
            if (out != null) {out.close();}
        }
    }

    /**
     * Copies files from one location to another.
     *
     * @param srcDir Source directory.
     * @param dstDir Destination directory.
     */
    public static void copyFiles(File srcDir, File dstDir) throws IOException {
        // Merges into dstDir. Existing files with the same name are replaced, and other files in
        // dstDir are kept.
        if (srcDir != null && srcDir.exists()) {
            dstDir.mkdirs();
            for (File current : srcDir.listFiles()) {
                if (current.isFile()) {
                    File des = new File(dstDir, current.getName());
                    if (des.exists()) {
                        des.delete();
                    }
                    FileUtils.copyFile(current, des);
                } else {
                    FileUtils.copyFiles(current, new File(dstDir, current.getName()));
                }
            }
        }
    }

    /**
     * Copies files from one location to another and empties the source location.
     *
     * @param srcDir Source directory.
     * @param dstDir Destination directory.
     */
    public static void moveDirFiles(File srcDir, File dstDir) throws Exception {
        // try with renaming
        if (dstDir.exists()) {
            // Removed first, because renaming onto an existing non-empty directory fails.
            FileUtils.removeDir(dstDir);
        }
        // Rename fails across file systems, so it falls back to copy and delete.
        if (!srcDir.renameTo(dstDir)) {
            dstDir.mkdirs();
            FileUtils.copyFiles(srcDir, dstDir);
            FileUtils.removeDir(srcDir);
        }
    }

    /**
     * Load file contents to string.
     *
     * @param file File to load from
     * @return File contents
     */
    public static String getFileContents(File file) throws IOException {
        InputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        boolean finished = false;
        StringBuilder sb = new StringBuilder();
        try {
            while (!finished) {
                String line = reader.readLine();
                finished = (line == null);
                if (!finished) { sb.append(line).append('\n'); }
            }
        } finally {
            reader.close();
            fis.close();
        }

        return sb.toString();
    }
}
