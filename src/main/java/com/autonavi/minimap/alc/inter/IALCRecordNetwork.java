package com.autonavi.minimap.alc.inter;

/** Sends the collected record (high-volume) logs. */
public interface IALCRecordNetwork {

    /** Sends the data, blocking; the server's answer, or null when sending failed. */
    String requestSynchronous(String url, String data);
}
