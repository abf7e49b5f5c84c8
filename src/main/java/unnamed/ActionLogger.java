package unnamed;

import java.util.Map;

/**
 * Writes a user action into the offline action log.
 */
public final class ActionLogger {

    private ActionLogger() {
    }

    public static void log(String type, String action, Map<String, String> content) {
        // The three values are passed on unchanged and in the same order.
        OfflineActionLog.a(type, action, content);
    }
}
