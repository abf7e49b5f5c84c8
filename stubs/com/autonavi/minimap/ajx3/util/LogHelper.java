/* Stand-in for the AJX3 JavaScript engine's debug log helper. */
package com.autonavi.minimap.ajx3.util;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "ajx3";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
