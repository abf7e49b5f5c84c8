package com.autonavi.common.tool;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What a crash log tells besides the stack trace: key values (versions, last page...) and the
 * latest log lines, oldest dropped first.
 */
public final class CrashLogRecorder {

    private static final int MAX_LOGS = 100;
    /**
     * Keys stay in first-recorded order; recording a key again replaces its value but keeps its
     * place.
     */
    private static final Map<String, String> sKeyValues = new LinkedHashMap<>();
    private static final ArrayDeque<String> sLogs = new ArrayDeque<>();

    private CrashLogRecorder() {
    }

    public static synchronized void recordKeyValue(String key, String value) {
        sKeyValues.put(key, value);
    }

    public static synchronized void recordLog(String log) {
        // Holds at most MAX_LOGS lines: the 101st line drops the oldest.
        if (sLogs.size() >= MAX_LOGS) {
            sLogs.removeFirst();
        }
        // Locale.US keeps the timestamp digits plain whatever the device locale.
        sLogs.addLast(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + log);
    }

    /** The key values, then the log lines, as text. */
    static synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sKeyValues.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        sb.append("--- logs ---\n");
        for (String log : sLogs) {
            sb.append(log).append('\n');
        }
        return sb.toString();
    }
}
