package de.solnebex.dranevan.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class AssetsFileUtils {

    public final static String DEFAULT_LANGUAGE_FOLDER = "default";

    public static boolean assetFileExists(Context context, String path) {
        AssetManager assetManager = context.getResources().getAssets();

        try {
            assetManager.open(path).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a filePath to a file in the assets folder.
     * The filePath will use the language of the device, or the default language folder.
     * <p>
     * Eg: en_US/something.png, if such file is present in the assets folder
     *
     * @param baseFolder = the folder where the <LANGUAGE_FOLDER> should be added
     * @param filePath   the relative path to the file from <BASE_FOLDER>/<(<LANGUAGE_FOLDER> or the default folder)>
     */
    public static String getFilePathForDeviceLanguage(Context context, String baseFolder, String filePath) {
        // Locale.toString() yields folder names such as "en_US", so folders must use the same
        // form.
        String languageCode = Locale.getDefault().toString();

        String localizedFilePath = languageCode + "/" + filePath;
        if (baseFolder != null) {
            localizedFilePath = baseFolder + "/" + localizedFilePath;
        }

        // Example: base "img", file "a.png" gives "img/en_US/a.png", or else "img/default/a.png".
        // The fallback path is returned without checking that it exists. A null base adds no
        // prefix.
        if (!assetFileExists(context, localizedFilePath)) {
            localizedFilePath = DEFAULT_LANGUAGE_FOLDER + "/" + filePath;
            if (baseFolder != null) {
                localizedFilePath = baseFolder + "/" + localizedFilePath;
            }
        }

        return localizedFilePath;
    }

    public static String readAssetsFile(Context context, String filename) throws IOException {
        InputStream input = context.getResources().getAssets().open(filename);

        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF8"));
        StringBuilder sb = new StringBuilder();

        String str;
        // readLine drops line separators, so each line gets a line break back.
        while ((str = reader.readLine()) != null) {
            sb.append(str).append('\n');
        }
        reader.close();

        return sb.toString();
    }

}
