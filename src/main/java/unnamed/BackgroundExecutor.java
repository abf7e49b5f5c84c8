package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs small jobs (file writes, image work) off the main thread, one after another.
 */
public final class BackgroundExecutor {

    /**
     * One thread, so jobs run in the order given and never overlap.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "app-background");
            // Daemon, so a queued job does not keep the process alive and may not run at exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundExecutor() {
    }

    public static void a(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
