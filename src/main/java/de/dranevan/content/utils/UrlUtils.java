package de.dranevan.content.utils;

import android.net.Uri;

import java.util.Vector;
import java.util.regex.Pattern;

public class UrlUtils {
    private static final String LOG_TAG = "URL_UTILS";

    /**
     * Gets parameter names and tags (if need) from URI
     *
     * @param uri     URI
     * @param name    name
     * @param tagList tag list
     * @return value of parameter
     */
    public static String handleQueryParameter(Uri uri, String name, Vector<String> tagList) {
        String res = uri.getQueryParameter(name);
        if (tagList != null && res != null) {
            // A tag is recorded only when the parameter is present, as name=encoded value, which
            // is the form deleteTagsInQueryString looks for.
            tagList.add(name + "=" + Uri.encode(res));
        }
        return res;
    }

    /**
     * Removes tags from query string
     *
     * @param query   string with parameter
     * @param tagList string with tags
     * @return query string without tags
     */
    public static String deleteTagsInQueryString(String query, Vector<String> tagList) {
        // tagList must not be null. Each tag removes only its first occurrence, e.g. tag "b=2"
        // turns "?a=1&b=2" into "?a=1".
        if (tagList.size() > 0) {
            for (String s : tagList) {
                // tags are matched literally, not as regular expressions, and only as whole
                // parameters
                query = query.replaceFirst("(\\&" + Pattern.quote(s) + "|(?<![^?&])" + Pattern.quote(s) + ")(?=&|$)", "");
            }
        }
        // Removing every tag can leave a bare "?", which is returned as an empty string.
        if (query.equals("?")) query = "";
        return query;
    }
}
