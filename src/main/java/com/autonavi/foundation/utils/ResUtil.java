package com.autonavi.foundation.utils;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * Reads the app's resources without a Context at hand.
 */
public class ResUtil {
    public static String getString(int resId) {
        // Uses the application's current configuration; an unknown id throws
        // Resources.NotFoundException.
        return AMapAppGlobal.getApplication().getString(resId);
    }
}
