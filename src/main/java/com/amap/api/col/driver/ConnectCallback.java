package com.amap.api.col.driver;

/** Told when the push channel is connected. */
public interface ConnectCallback {
    /**
     * Declared to throw JSONException, so implementations may read or build JSON without catching
     * it.
     */
    void onConnect(PushConnection connection, String userId, int clientCount) throws org.json.JSONException;
}
