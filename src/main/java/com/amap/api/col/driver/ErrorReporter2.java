/*
 * Forwards an exception to ErrorReporter.reportException only when both tag and function are
 * non-empty, and drops it otherwise; logEntry and logExit do nothing.
 */
package com.amap.api.col.driver;

import android.text.TextUtils;

/**
 * 用来收集错误信息
 */
public final class ErrorReporter2 {
	public static boolean enabled = true;

	public static void logEntry() {
	}

	public static void reportError(Throwable ex, String tag, String function) {
		if (!TextUtils.isEmpty(tag)) {
			if (!TextUtils.isEmpty(function)) {
				ErrorReporter.reportException(ex, tag, function);
			}
		}
	}

	public static void logExit() {
	}
}
