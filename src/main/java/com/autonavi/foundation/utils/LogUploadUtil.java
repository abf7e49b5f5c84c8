package com.autonavi.foundation.utils;

import android.os.SystemClock;

import com.autonavi.common.tool.CrashLogRecorder;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing records of page steps: the first record of a key starts its clock, every later one is
 * logged with the time passed since then.
 */
public class LogUploadUtil {
    /**
     * Keys are never removed, so every later record of a key measures from its first one for the
     * life of the process.
     */
    private static final Map<String, Long> sStarts = new HashMap<>();

    public static synchronized void recordTime(String key, String name, String action) {
        // Monotonic and unaffected by wall-clock changes; includes time spent in deep sleep.
        long now = SystemClock.elapsedRealtime();
        Long start = sStarts.get(key);
        if (start == null) {
            sStarts.put(key, now);
            CrashLogRecorder.recordLog("time " + key + " " + name + " " + action + " start");
        } else {
            CrashLogRecorder.recordLog("time " + key + " " + name + " " + action + " +" + (now - start) + "ms");
        }
    }
}
