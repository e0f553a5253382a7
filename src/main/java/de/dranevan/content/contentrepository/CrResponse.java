/*
 * Pairs a content repository outcome code with an optional message, both fixed at construction.
 */
package de.dranevan.content.contentrepository;

/**
 * Result of a request to the content repository.
 */
public class CrResponse {

	/**
	 * Besides OK and CANCELLED, the codes tell network, authorization, lookup, server and data
	 * format failures apart from an unknown one.
	 */
	public enum Code {
		OK, CANCELLED, ERROR_NO_INTERNET, ERROR_UNAUTHORIZED, ERROR_NOT_FOUND, ERROR_SERVER, ERROR_DATA_FORMAT, ERROR_UNKNOWN
	}

	private final Code code;
	private final String message;

	public CrResponse(Code code, String message) {
		this.code = code;
		this.message = message;
	}

	public Code getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
