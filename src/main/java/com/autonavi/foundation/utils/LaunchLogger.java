package com.autonavi.foundation.utils;

import android.os.Debug;

/**
 * Method tracing of the launch, written only while detailed performance logging is on.
 */
public class LaunchLogger {
    private static boolean sTracing;

    public static void startMethodTracing(String traceName) {
        // A second start while tracing is ignored, so only one trace is open at a time.
        if (PerformanceLogConstant.PERFORMANCE_DETAIL && !sTracing) {
            Debug.startMethodTracing(traceName);
            sTracing = true;
        }
    }

    public static void stopMethodTracing() {
        // Stops even if the switch has since been turned off, so a started trace is always closed.
        if (sTracing) {
            Debug.stopMethodTracing();
            sTracing = false;
        }
    }
}
