/*
 * Wraps a single AMapLocationClient shared across the process and passes each successful fix to
 * every registered listener. The expected order is getInstance, addListener, then start; stop
 * pauses the client, and destroy releases it and empties the shared slot so the next getInstance
 * builds a new client.
 */
package com.amap.api.col.driver;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One location client for the route SDK, shared by its users: successful fixes go to every
 * listener added. destroy stops it and drops the shared instance.
 */
public final class LocationHelper {

    public interface LocationListener {
        void onLocationChanged(AMapLocation location);
    }

    private static LocationHelper instance;

    /**
     * Copy-on-write: dispatch walks a snapshot, so a listener may add or remove listeners from
     * inside its callback.
     */
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private final AMapLocationClient client;

    private LocationHelper(Context context) {
        client = new AMapLocationClient(context);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Fixes with any error code are dropped silently; listeners never see failures.
                if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    return;
                }
                for (LocationListener listener : listeners) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    /** Null without a context. */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null && context != null) {
            // Keeps the application context so the long-lived instance does not hold on to an
            // Activity.
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(LocationListener listener) {
        // Repeat adds are ignored, so each listener gets each fix once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        client.startLocation();
    }

    public void stop() {
        client.stopLocation();
    }

    public void destroy() {
        synchronized (LocationHelper.class) {
            // Clears the slot only while it still points here, so destroying an old instance
            // cannot drop a newer one.
            if (instance == this) {
                instance = null;
            }
        }
        listeners.clear();
        client.onDestroy();
    }
}
