package com.amap.api.col.driver;

/**
 * Outcome of one server call: the server's error code (10000 is success), its message and a detail text.
 */
public class ApiResult {
    /**
     * Stays 0 until set, and 0 is not the success code 10000.
     */
    private int errorCode;
    private String errorMessage;
    private String errorDetail;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
