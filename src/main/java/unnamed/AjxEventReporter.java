package unnamed;

/**
 * Reports an app event of the script side into the offline action log.
 */
public final class AjxEventReporter {

    private AjxEventReporter() {
    }

    /**
     * Passes the three strings on unchanged and in the same order.
     */
    public static void report(String type, String action, String content) {
        OfflineActionLog.a(type, action, content);
    }
}
