package com.amap.api.col.driver;

/** A request that could not reach the server or got an HTTP error status. */
public class ConnectionException extends Exception {
    private final String errorMessage;
    private final String errorDetail;
    /**
     * BaseRequest.execute logs only the message and detail and maps any of these to code 1003, so
     * the status does not reach its caller.
     */
    private final int responseCode;

    public ConnectionException(String message, String detail, int responseCode) {
        super(message);
        this.errorMessage = message;
        this.errorDetail = detail;
        this.responseCode = responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
