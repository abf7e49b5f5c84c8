package com.autonavi.business.app;

import android.os.SystemClock;
import android.util.Log;

/**
 * Records how long the app takes from process start (or from coming back) to the splash screen.
 * One record is written per start; resetParam() arms the next one.
 */
public class XingPanAppStartRecordLog {
    private static final String TAG = "AppStartRecord";
    private static long sAppStartUp;
    private static long sAppSplash;
    /**
     * Only one record per arm; later setFrom calls are ignored until resetParam().
     */
    private static boolean sRecorded;

    public static void setAPPStartUp() {
        sAppStartUp = SystemClock.elapsedRealtime();
    }

    public static void setAPPSplash() {
        sAppSplash = SystemClock.elapsedRealtime();
    }

    /**
     * @param coldStart whether the splash belongs to a fresh process start; only then is the time
     *                  from process start known.
     */
    public static void setFrom(boolean coldStart) {
        if (sRecorded) {
            return;
        }
        sRecorded = true;
        // sAppStartUp is 0 when setAPPStartUp() has not run since the last reset. The figure
        // assumes setAPPSplash() ran after it.
        String record = coldStart && sAppStartUp > 0
                ? "cold start, app to splash " + (sAppSplash - sAppStartUp) + " ms"
                : "warm start";
        Log.i(TAG, record);
    }

    public static void resetParam() {
        sAppStartUp = 0;
        sAppSplash = 0;
        sRecorded = false;
    }
}
