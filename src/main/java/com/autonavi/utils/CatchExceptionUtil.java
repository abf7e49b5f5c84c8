package com.autonavi.utils;

import com.autonavi.common.tool.CrashLogRecorder;

/**
 * Reports an exception that was caught and survived: printed and kept in the crash log.
 */
public class CatchExceptionUtil {
    public static void normalPrintStackTrace(Throwable e) {
        if (e == null) {
            return;
        }
        e.printStackTrace();
        // The log line holds the exception's toString, its class name and message, without the
        // stack.
        CrashLogRecorder.recordLog("caught: " + e);
    }
}
