package com.amap.api.col.driver;

/** A websocket reply that the server refused (error code and detail from the reply). */
public class AuthException extends Exception {
    private final int errorCode;
    private final String errorDetail;

    public AuthException(int errorCode, String errorDetail) {
        // The detail doubles as the exception message, so getMessage() and getErrorDetail() return
        // the same text.
        super(errorDetail);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
