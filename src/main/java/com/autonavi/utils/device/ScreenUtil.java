/*
 * Passes the status bar height query to RomUtil and returns its value unchanged.
 */
package com.autonavi.utils.device;

import android.content.Context;

import com.autonavi.foundation.utils.RomUtil;

/**
 * Screen measures.
 */
public class ScreenUtil {
    public static int getStatusBarHeight(Context context) {
        return RomUtil.getStatusBarHeight(context);
    }
}
