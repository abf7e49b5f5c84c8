package com.autonavi.foundation.utils.url;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's own last known position, in micro-degrees (degrees x 1e6); 0 when there is none.
 * Used when the location SDK has no fix yet.
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;
    private final Context mContext;

    private DeviceInfo(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo(context);
        }
        return sInstance;
    }

    /** The newest last-known fix of any provider, or null. */
    private Location lastKnown() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked.
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                // The newest fix by time wins, whatever its accuracy.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // Missing permission makes the whole lookup return null, even when an earlier
                // provider had a fix.
                return null;
            }
        }
        return best;
    }

    public int getLat() {
        Location l = lastKnown();
        // E.g. 39.9042 becomes 39904200. A real 0 can't be told apart from "no fix".
        return l == null ? 0 : (int) Math.round(l.getLatitude() * 1e6);
    }

    /**
     * Queries again, so latitude and longitude may come from different fixes.
     */
    public int getLon() {
        Location l = lastKnown();
        return l == null ? 0 : (int) Math.round(l.getLongitude() * 1e6);
    }
}
