package com.amap.api.col.driver;

/** Told when a message arrived on the push channel. */
public interface MessageCallback {
    /**
     * Called once for each message, on the keep-alive thread or on a pool thread.
     */
    void onMessage(PushConnection connection, org.json.JSONObject message);
}
