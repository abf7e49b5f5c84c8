package com.amap.api.col.driver;

/** The answer of one HTTP exchange: the body and the server's session ids. */
public class RequestInfo {
    /**
     * Raw bytes as received; no charset is assumed here.
     */
    public byte[] body;
    public String csid;
    public String gsid;
}
