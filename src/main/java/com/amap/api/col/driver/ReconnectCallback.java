package com.amap.api.col.driver;

/** Told when the push channel is connected again after a loss. */
public interface ReconnectCallback {
    /**
     * A throw here is handled like a lost session and retried.
     */
    void onReconnect(PushConnection connection, String userId, int clientCount) throws org.json.JSONException;
}
