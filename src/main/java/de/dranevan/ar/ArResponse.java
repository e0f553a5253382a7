/*
 * Pairs an outcome code with an optional message, both fixed at construction.
 */
package de.dranevan.ar;

/**
 * Result of an AR library job, handed to the app's listeners.
 */
public class ArResponse {

    /**
     * OK marks success; the other codes tell why a job ended without a result.
     */
    public enum Code {
        OK, CANCELLED, ERROR_CONNECTION, ERROR_NO_INTERNET, ERROR_UNKNOWN
    }

    private final Code code;
    private final String message;

    public ArResponse(Code code, String message) {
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
