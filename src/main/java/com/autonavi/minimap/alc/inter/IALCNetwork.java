package com.autonavi.minimap.alc.inter;

/** Sends the collected logs. */
public interface IALCNetwork {

    /** Sends the data, blocking; the server's answer, or null when sending failed. */
    String requestSynchronous(String data, String url);
}
