/* Stand-in for the location SDK's client (com.amap.api.location). There is no positioning here: the fixes
 * come from the host. The host calls the static AMapLocationClient.setHostLocation(AMapLocation) with each
 * fix (a fix with a non-zero error code reports a failure); it is handed to the listener of every
 * started client, on the looper that client was made on; the last successful one is
 * the last known fix, and a client started while one is known gets it at once. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final List<AMapLocationClient> STARTED = new ArrayList<AMapLocationClient>();
    private static AMapLocation hostFix;
    private static String apiKey;

    private final Handler handler;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /** Host entry: the newest fix, delivered to every started client; a successful one becomes the last known fix. */
    public static void setHostLocation(AMapLocation fix) {
        List<AMapLocationClient> clients;
        synchronized (STARTED) {
            if (fix != null && fix.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                hostFix = fix;
            }
            clients = new ArrayList<AMapLocationClient>(STARTED);
        }
        for (AMapLocationClient client : clients) {
            client.deliver(fix);
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public AMapLocationClientOption getLocationOption() {
        return option;
    }

    public void startLocation() {
        AMapLocation fix;
        synchronized (STARTED) {
            if (started) {
                return;
            }
            started = true;
            STARTED.add(this);
            fix = hostFix;
        }
        if (fix != null) {
            deliver(fix);
        }
    }

    public void stopLocation() {
        synchronized (STARTED) {
            started = false;
            STARTED.remove(this);
        }
    }

    /** The last successful fix the host set, as a copy; null when there is none. */
    public AMapLocation getLastKnownLocation() {
        synchronized (STARTED) {
            return hostFix != null ? hostFix.clone() : null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(final AMapLocation fix) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (started && l != null) {
                    l.onLocationChanged(fix.clone());
                }
            }
        });
    }
}
