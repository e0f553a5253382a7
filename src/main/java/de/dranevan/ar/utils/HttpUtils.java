/*
 * Both public readers go through read. It opens one connection, adds the key header only when a
 * key is given, checks the status before touching the body, and disconnects in every case.
 */
package de.dranevan.ar.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the body of a GET request to the media connector as a UTF-8 string. A status of 400 or
 * more throws an IOException.
 */
public class HttpUtils {

    /** Header that carries the API key. */
    public static final String HEADER_API_KEY = "Authorization";

    /**
     * AuthorizedURL's url and API_Key fields supply the address and the header value; a null key
     * sends no header at all.
     */
    public static String readStringWithAuthorization(AuthorizedURL url) throws IOException {
        return read(url.url, url.API_Key);
    }

    public static String readString(URL url) throws IOException {
        return read(url, null);
    }

    private static String read(URL url, String apiKey) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Allows ten seconds each for connecting and for waiting on data. A stall ends in a
            // timeout exception, which is an IOException.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            if (apiKey != null) {
                connection.setRequestProperty(HEADER_API_KEY, apiKey);
            }
            // getResponseCode sends the request. Statuses such as 404 or 500 fail here with the
            // status line as the message, for example "404 Not Found", so callers never receive an
            // error body.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
