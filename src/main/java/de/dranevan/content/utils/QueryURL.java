/*
 * Pairs a URL with a map of request parameters so both travel as one AsyncTask argument; the map
 * is stored and returned as given.
 */
package de.dranevan.content.utils;

import java.net.URL;
import java.util.HashMap;

/**
 * Struct;) to hold url and query parameter together
 */

public class QueryURL {
    private URL url;
    private HashMap<String,String> postDataParams;

    public QueryURL(URL url, HashMap<String,String> postDataParams) {
        this.url = url;
        this.postDataParams = postDataParams;
    }
    public URL getUrl() {
        return url;
    }

    public HashMap<String, String> getQuery() {
        return postDataParams;
    }
}
