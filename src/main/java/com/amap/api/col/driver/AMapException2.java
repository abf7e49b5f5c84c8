package com.amap.api.col.driver;

import com.amap.sctx.SCTXConfig;

/**
 * Failure of an SDK request. A message-only exception takes its code from the kind of failure
 * the message names.
 */
public class AMapException2 extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public AMapException2(String message) {
        this(codeOf(message), message);
    }

    public AMapException2(int code, String message) {
        super(message);
        this.errorCode = code;
        this.errorMessage = message;
    }

    /**
     * Matched by substring: a message naming both kinds gets 1002, and a null message gets 1000.
     */
    private static int codeOf(String message) {
        if (message != null && message.contains("ProtocolException")) {
            return 1002;
        }
        if (message != null && message.contains("ConnectionException")) {
            return 1003;
        }
        return 1000;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        // A null message falls back to the detail text that SCTXConfig gives for the code.
        return errorMessage != null ? errorMessage : SCTXConfig.getErrorDetail(errorCode);
    }
}
