package com.amap.api.col.driver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

/** Network state and the device ids the websocket signs in with. */
public final class NetworkUtil {
    /**
     * Returns null when the service is missing or the lookup throws, so callers must check.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    /** The Android id. */
    public static String getPrimaryDeviceId(Context context) {
        // Returns null when the lookup throws.
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The id the push client stored for this install. */
    public static String getSecondaryDeviceId(Context context) {
        // Null until some id has been stored under this key.
        return PrefsStore.getString(context, "amap_sctx_config", "deviceInfo");
    }

    /** A new random id, stored as this install's id. */
    public static String getFallbackDeviceId(Context context) {
        // Always replaces the stored id, so each call gives the install a new one.
        String id = UUID.randomUUID().toString();
        PrefsStore.putString(context, "amap_sctx_config", "deviceInfo", id);
        return id;
    }
}
