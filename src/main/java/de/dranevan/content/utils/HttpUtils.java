/*
 * Both public methods go through read. A null form means GET; a form string means POST with that
 * string as the body, even when it is empty. The key header is added only for a non-null key, and
 * the connection is disconnected in every case.
 */
package de.dranevan.content.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Reads the body of a request to the content repository as a UTF-8 string. A status of 400 or
 * more throws an IOException.
 */
public class HttpUtils {

	/** Header that carries the API key. */
	public static final String HEADER_API_KEY = "Authorization";

	/**
	 * GET; the key is sent when it is not null.
	 */
	public static String readString(URL url, String authorizationKey) throws IOException {
		return read(url, authorizationKey, null);
	}

	/**
	 * POST of the query's parameters, form-urlencoded.
	 */
	public static String readPostString(QueryURL query, String authorizationKey) throws IOException {
		// Example: {a=1, b=x y} becomes a=1&b=x+y. The pair order follows the map's iteration
		// order.
		StringBuilder form = new StringBuilder();
		// With no query map the form stays empty, and a POST with an empty body is still sent,
		// because the empty string is not null.
		if (query.getQuery() != null) {
			for (Map.Entry<String, String> entry : query.getQuery().entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null key or value makes URLEncoder.encode throw.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return read(query.getUrl(), authorizationKey, form.toString());
	}

	private static String read(URL url, String authorizationKey, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			if (authorizationKey != null) {
				conn.setRequestProperty(HEADER_API_KEY, authorizationKey);
			}
			// setDoOutput switches the request to POST. The body must be written before
			// getResponseCode, because that call sends the request.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			// The same rule applies as for GET: status 400 and above throws, with the status line,
			// for example "401 Unauthorized", as the message.
			if (conn.getResponseCode() >= 400) {
				throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
