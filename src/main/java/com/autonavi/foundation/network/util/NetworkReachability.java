/*
 * Reads the active network from the system connectivity service; a null context or a missing
 * service gives null instead of throwing.
 */
package com.autonavi.foundation.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkReachability {

    private NetworkReachability() {
    }

    /** The active network, or null when there is none. */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active network that is still connecting answers false.
        return info != null && info.isConnected();
    }
}
