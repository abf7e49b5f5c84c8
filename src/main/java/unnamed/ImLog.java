package unnamed;

import android.util.Log;

/** The IM code's log: a for warnings (misuse, not logged in), b for failures. */
public final class ImLog {

    private ImLog() {
    }

    public static void a(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Errors, such as JSON that could not be built.
     */
    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
