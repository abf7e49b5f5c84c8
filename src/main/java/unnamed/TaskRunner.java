package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs jobs off the main thread, at once or after a delay, on the app's background thread.
 */
public final class TaskRunner {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    public static void execute(Runnable runnable) {
        BackgroundExecutor.a(runnable);
    }

    public static void execute(final Runnable runnable, long delayMillis) {
        // The delay is timed on the main thread's handler; only then is the job handed to the
        // background executor.
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.a(runnable);
            }
        }, delayMillis);
    }
}
