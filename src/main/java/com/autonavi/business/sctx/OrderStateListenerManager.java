package com.autonavi.business.sctx;

import java.util.HashMap;
import java.util.Map;

/**
 * The order listeners that are alive, by order id, so that a state change can reach an order
 * other than the one a script module holds.
 */
public class OrderStateListenerManager {
    private static final OrderStateListenerManager sInstance = new OrderStateListenerManager();
    private final Map<String, OnOrderStateChangeListener> mListeners = new HashMap<>();

    public static OrderStateListenerManager getInstance() {
        return sInstance;
    }

    public synchronized void addListener(String orderId, OnOrderStateChangeListener listener) {
        // A later listener for the same order replaces the earlier one.
        mListeners.put(orderId, listener);
    }

    /**
     * Forgets the listener, if it is still the one kept for its order.
     */
    public synchronized void removeListener(String orderId, OnOrderStateChangeListener listener) {
        // Compared by identity, so an old listener being destroyed cannot remove the newer one
        // that replaced it.
        if (mListeners.get(orderId) == listener) {
            mListeners.remove(orderId);
        }
    }

    public synchronized OnOrderStateChangeListener getListener(String orderId) {
        // Null when no listener is alive for the order.
        return mListeners.get(orderId);
    }
}
