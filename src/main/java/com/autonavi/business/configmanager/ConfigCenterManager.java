package com.autonavi.business.configmanager;

/**
 * Shared manager of the cloud configuration. One instance lives while the start activity does;
 * onDestroy lets it go, so the next getInstance starts afresh.
 */
public class ConfigCenterManager {
    private static ConfigCenterManager sInstance;

    private ConfigCenterManager() {
    }

    public static synchronized ConfigCenterManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigCenterManager();
        }
        return sInstance;
    }

    public void onDestroy() {
        synchronized (ConfigCenterManager.class) {
            // Only the current instance clears the field, so a stale instance's onDestroy cannot
            // drop a newer one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
