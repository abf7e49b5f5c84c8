package com.autonavi.foundation.utils;

/**
 * Switches for start-up performance logging; off unless the launch intent turns them on
 * (see {@link PerformanceCmdHandler}).
 */
public class PerformanceLogConstant {
    /**
     * Written by PerformanceCmdHandler.handle. PERFORMANCE_DETAIL also gates LaunchLogger's
     * tracing.
     */
    public static boolean PERFORMANCE = false;
    public static boolean PERFORMANCE_DETAIL = false;
}
