package unnamed;

import com.autonavi.common.utils.Logs;

/**
 * Writes a debug line of the app's log.
 */
public final class LogHelper {

    private LogHelper() {
    }

    /**
     * Debug level only.
     */
    public static void log(String tag, String message) {
        Logs.d(tag, message);
    }
}
