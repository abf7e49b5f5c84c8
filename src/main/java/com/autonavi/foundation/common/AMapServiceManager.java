package com.autonavi.foundation.common;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of app-wide services looked up by their interface. Start-up registers each
 * implementation; a lookup of a service nobody registered gives null.
 */
public final class AMapServiceManager {

    /**
     * A concurrent map, so services can be registered and looked up from any thread.
     */
    private static final ConcurrentHashMap<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    private AMapServiceManager() {
    }

    public static <T> void registerService(Class<T> clazz, T service) {
        if (service == null) {
            // ConcurrentHashMap rejects null values, so registering null removes the service
            // instead.
            sServices.remove(clazz);
        } else {
            sServices.put(clazz, service);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        // A missing service gives null. The generic signature of registerService keeps each stored
        // value an instance of its key.
        return clazz.cast(sServices.get(clazz));
    }
}
