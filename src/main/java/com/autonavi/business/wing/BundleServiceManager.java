package com.autonavi.business.wing;

import com.autonavi.foundation.common.AMapServiceManager;

/**
 * Where business bundles offer their services (account, web view, notification...) to the rest
 * of the app. The services live in the app's service registry, keyed by their interface; a
 * service nobody registered is null.
 */
public final class BundleServiceManager {

    private static final BundleServiceManager INSTANCE = new BundleServiceManager();

    private BundleServiceManager() {
    }

    public static BundleServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * clazz is the key callers look up by, so register under the interface, not the implementation
     * class.
     */
    public <T> void registerBundleService(Class<T> clazz, T service) {
        AMapServiceManager.registerService(clazz, service);
    }

    /**
     * Null when nothing is registered under clazz; callers check before use.
     */
    public <T> T getBundleService(Class<T> clazz) {
        return AMapServiceManager.getService(clazz);
    }
}
