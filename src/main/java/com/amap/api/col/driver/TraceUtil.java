/*
 * Static helpers: writeLog passes data to ErrorReporter and swallows any failure. The numeric
 * helpers truncate to three decimals.
 */
package com.amap.api.col.driver;

import com.amap.api.trace.TraceConfig;

public final class TraceUtil {
    private static ClientInfo config = null;

    public static void writeLog(String type, String data) {
        try {
            ErrorReporter.write(ErrorReporter3.getContext(), data, type);
        } catch (Throwable e) {
        }

    }

    public static double toKmh(double ms) {
        double kmh = 3.6 * ms;
        return roundToThreeDecimals(kmh);
    }

    public static double roundToThreeDecimals(double distance) {
        // Truncates toward zero rather than rounding: 12.3459 becomes 12345.9, then 12345, then
        // 12.345. Likewise -1.2345 becomes -1.234.
        return ((long) (distance * 1000.0)) / 1000.0;
    }

    public static void logWithLevel(int level) {
        // 只读取日志标签，不输出任何内容
        if (level == 0) {
            String tag = TraceConfig.LOG_TAG;
        } else {
            String tag = TraceConfig.LOG_TAG;
        }
    }
}
