package com.autonavi.foundation.utils;

import android.content.Intent;

import com.autonavi.business.app.DailyPerfAppInitTimeRecorder;

/**
 * Reads the performance switches from the launch intent, e.g.
 * {@code am start --ez performance true --ez performance_detail true ...}. Switched on, the start-up
 * timing record begins here unless the process start already began it.
 */
public class PerformanceCmdHandler {
    public static final String EXTRA_PERFORMANCE = "performance";
    public static final String EXTRA_PERFORMANCE_DETAIL = "performance_detail";

    public static void handle(Intent intent) {
        // A null intent leaves both switches as they were.
        if (intent == null) {
            return;
        }
        // The current value is the default, so a launch without the extra keeps the earlier
        // setting.
        PerformanceLogConstant.PERFORMANCE = intent.getBooleanExtra(EXTRA_PERFORMANCE, PerformanceLogConstant.PERFORMANCE);
        PerformanceLogConstant.PERFORMANCE_DETAIL = intent.getBooleanExtra(EXTRA_PERFORMANCE_DETAIL, PerformanceLogConstant.PERFORMANCE_DETAIL);
        // Runs for every non-null intent, whatever the switches say.
        DailyPerfAppInitTimeRecorder.onAppLunch();
    }
}
