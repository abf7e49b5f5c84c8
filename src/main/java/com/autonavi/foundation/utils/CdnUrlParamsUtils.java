package com.autonavi.foundation.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * Values that resource requests report about the device.
 */
public class CdnUrlParamsUtils {

    /** "wifi", the mobile subtype name (e.g. "lte"), or "none" when not connected. */
    public static String getNetworkType() {
        NetworkInfo info = NetworkUtil.getActiveNetworkInfo(AMapAppGlobal.getApplication());
        // A network that is still connecting counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String sub = info.getSubtypeName();
        // For example, an LTE network gives "lte". A mobile network with no subtype name gives
        // "mobile".
        return sub == null || sub.length() == 0 ? "mobile" : sub.toLowerCase();
    }
}
