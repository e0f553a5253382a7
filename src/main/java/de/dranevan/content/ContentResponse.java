/*
 * Pairs a content job's outcome code with an optional message, both fixed at construction.
 */
package de.dranevan.content;

/**
 * Result of a content library job, handed to the app's listeners.
 */
public class ContentResponse {

	/**
	 * OK marks success; CANCELLED and the error codes tell why no result came.
	 */
	public enum Code {
		OK, CANCELLED, ERROR_NO_INTERNET, ERROR_CONNECTION, ERROR_UNKNOWN
	}

	private final Code code;
	private final String message;

	public ContentResponse(Code code, String message) {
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
