package com.amap.api.col.driver;

/** Error code, message and detail of one upload reply. */
public class OrderUploadResult {
    /**
     * Fields are only set by whoever fills the object; unset fields keep the Java defaults (code
     * 0, strings null).
     */
    public int errorCode;
    public String errorMsg;
    public String errorDetail;
}
