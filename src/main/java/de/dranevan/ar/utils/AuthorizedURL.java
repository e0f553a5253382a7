package de.dranevan.ar.utils;

import java.net.URL;

/***
 * Class that represents an URL with a used token for authorization.
 */
public class AuthorizedURL {
    /**
     * Pairs a URL with the API key passed in. Both fields have package access.
     */
    URL url;
    String API_Key;

    public AuthorizedURL(URL url, String apiKey) {
        this.url = url;
        this.API_Key = apiKey;
    }
}
