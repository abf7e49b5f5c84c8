package com.amap.api.col.driver;

/** Error code, message and detail of one upload reply. */
public class RefreshResult {
    /**
     * Unset fields keep the Java defaults: code 0, message and detail null.
     */
    public int code;
    public String message;
    public String detail;
}
