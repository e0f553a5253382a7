package de.dranevan.content.utils;

import java.net.URL;

/**
 * URL with attached authorization key.
 */
public class AuthorizedURL {
	private URL url;
	private String authorizationKey;
	
	/**
	 * Constructor
	 * @param url
	 * @param key
	 */
	public AuthorizedURL(URL url, String key) {
		// No setters exist, so both values stay as passed here, null included.
		super();
		this.url = url;
		this.authorizationKey = key;
	}

	/**
	 * Getter of URL
	 * @return
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * Getter of authorization key
	 * @return
	 */
	public String getAuthorizationKey() {
		return authorizationKey;
	}
}
