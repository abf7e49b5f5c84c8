/*
 * Classifies the active network by asking NetworkReachability for it, then checking its
 * connection, its transport type and, for mobile data, the radio subtype.
 */
package com.autonavi.foundation.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.autonavi.foundation.network.util.NetworkReachability;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** "none", "wifi", "2g", "3g", "4g", "5g" or "unknown": the kind of the active network. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkReachability.getActiveNetwork(context);
        // A network that exists but is still connecting also counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any transport other than Wi-Fi or mobile, such as Ethernet, reports "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            // Every mobile subtype not listed above, for example UMTS or HSPA, counts as "3g".
            default:
                return "3g";
        }
    }
}
