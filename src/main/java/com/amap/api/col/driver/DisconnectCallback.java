package com.amap.api.col.driver;

/** Told when the push channel was lost. */
public interface DisconnectCallback {
    /**
     * Carries no reason, so the callee cannot tell why the channel dropped.
     */
    void onDisconnect();
}
