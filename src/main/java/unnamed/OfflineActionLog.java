package unnamed;

import android.app.Application;

import com.autonavi.amap.AMapBuildConfig;
import com.autonavi.amap.app.AMapAppGlobal;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The offline action log: each record (type, action, content, time) is kept in memory and
 * appended to the file "action_log.txt" in the app's files folder when the log is flushed,
 * which happens every 20 records and on d().
 */
public final class OfflineActionLog {

    /**
     * Pending records that trigger a flush.
     */
    private static final int FLUSH_COUNT = 20;
    private static final List<String> sPending = new ArrayList<>();
    /**
     * Counts every record since start; flushing does not reset it.
     */
    private static int sCount;

    private OfflineActionLog() {
    }

    /** Whether debug tracing is on. */
    public static boolean a() {
        return AMapBuildConfig.DebugConstant.isDebug();
    }

    public static void a(String type, String action, Map<String, ?> content) {
        // A null map is logged as empty content.
        a(type, action, content != null ? new JSONObject(content).toString() : "");
    }

    public static void a(String type, String action, String content) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("action", action);
            record.put("content", content);
            record.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            return;
        }
        boolean flush;
        synchronized (sPending) {
            sCount++;
            sPending.add(record.toString());
            // Decided under the lock but flushed after it is released.
            flush = sPending.size() >= FLUSH_COUNT;
        }
        if (flush) {
            d();
        }
    }

    /** Writes the pending records to the log file, in the background. */
    public static void d() {
        final List<String> lines;
        synchronized (sPending) {
            if (sPending.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, so each record is taken by one flush only, even
            // if flushes overlap.
            lines = new ArrayList<>(sPending);
            sPending.clear();
        }
        final Application app = AMapAppGlobal.getApplication();
        if (app == null) {
            return;
        }
        BackgroundExecutor.a(new Runnable() {
            @Override
            public void run() {
                // true appends, so earlier flushes are kept; one JSON record per line.
                try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "action_log.txt"), true)) {
                    for (String line : lines) {
                        writer.write(line);
                        writer.write('\n');
                    }
                } catch (IOException e) {
                    CaughtExceptionReporter.b(e);
                }
            }
        });
    }

    /** How many records were logged since the app started. */
    public static int e() {
        synchronized (sPending) {
            return sCount;
        }
    }
}
