/*
 * Pairs a media connector outcome code with an optional message, both fixed at construction.
 */
package de.dranevan.ar.mediaconnector;

/**
 * Result of a request to the media connector.
 */
public class McResponse {

    /**
     * Besides OK and CANCELLED, the codes tell server, not-found, network, authorization and data
     * format failures apart from an unknown one.
     */
    public enum Code {
        OK, CANCELLED, ERROR_SERVER, ERROR_NOT_FOUND, ERROR_NO_INTERNET, ERROR_UNAUTHORIZED, ERROR_DATA_FORMAT, ERROR_UNKNOWN
    }

    private final Code code;
    private final String message;

    public McResponse(Code code, String message) {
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
