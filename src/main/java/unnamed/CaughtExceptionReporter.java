package unnamed;

import android.util.Log;

import com.autonavi.common.tool.CrashLogRecorder;

/**
 * Reports caught exceptions: into the crash log's trail once crash logging is set up, printed
 * before that.
 */
public final class CaughtExceptionReporter {

    /** True until crash logging is set up. */
    public static boolean a = true;

    private CaughtExceptionReporter() {
    }

    public static void b(Exception e) {
        // Until a is cleared the trace only goes to standard error; after that it goes into the
        // crash log, prefixed "E: ".
        if (a) {
            e.printStackTrace();
        } else {
            CrashLogRecorder.recordLog("E: " + Log.getStackTraceString(e));
        }
    }
}
