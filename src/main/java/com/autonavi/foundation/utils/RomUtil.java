package com.autonavi.foundation.utils;

import android.content.Context;

/**
 * Sizes that depend on the device's screen and system UI.
 */
public class RomUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel, e.g. 10dp at density 2.75 gives
        // 27.5 + 0.5, which is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Height of the system status bar in pixels, 0 when the system doesn't say. */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the platform's resources; 0 means not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
