/*
 * Keeps one process-wide connectivity flag, updated by a receiver registered on the application
 * context. install and uninstall are synchronized and skip work already done, so repeated calls
 * register at most one receiver. isConnected reads the volatile flag without locking and reports
 * false until the receiver first runs.
 */
package com.autonavi.utils.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the device's connectivity broadcasts while installed; isConnected() gives the last
 * state heard.
 */
public class ConnectivityMonitor {
    private static final ConnectivityMonitor sInstance = new ConnectivityMonitor();
    private BroadcastReceiver mReceiver;
    private volatile boolean mConnected;

    public static ConnectivityMonitor getInstance() {
        return sInstance;
    }

    public synchronized void install(Context context) {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                // No active network, or a network that isn't connected yet, counts as
                // disconnected.
                mConnected = info != null && info.isConnected();
            }
        };
        // Registering on the application context lets the receiver outlive the caller's activity.
        context.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void uninstall(Context context) {
        if (mReceiver != null) {
            context.getApplicationContext().unregisterReceiver(mReceiver);
            // Clearing the field lets a later install register a new receiver.
            mReceiver = null;
        }
    }

    public boolean isConnected() {
        return mConnected;
    }
}
