package com.autonavi.utils.os;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class UiExecutor {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        // Always queued, even when called on the main thread, so the task runs later.
        sHandler.post(task);
    }
}
