package com.autonavi.core.network.inter.response;

/**
 * Why a request failed. errorCode is the HTTP status for an error answer, or one of the codes
 * below when no answer came; exception is the cause, or null for an HTTP error answer.
 */
public class ResponseException extends Exception {

    /** The request could not be built (no or malformed URL, unreadable file). */
    public static final int ERROR_BAD_REQUEST = 10;
    /** The connection failed or broke. */
    public static final int ERROR_NETWORK = 11;
    /** No answer within the request's timeout. */
    public static final int ERROR_TIMEOUT = 12;

    /**
     * Codes 10 to 12 lie below every HTTP status, so the two kinds never collide.
     */
    public final int errorCode;
    public final Exception exception;

    public ResponseException(int errorCode, Exception exception) {
        // Gives "errorCode=404" for an HTTP error answer, or "errorCode=12, " followed by the
        // cause's toString.
        super("errorCode=" + errorCode + (exception != null ? ", " + exception : ""), exception);
        this.errorCode = errorCode;
        this.exception = exception;
    }
}
