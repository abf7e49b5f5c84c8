package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs IM file downloads, two at a time, off the main thread. */
public class ImDownloadExecutor {

    /**
     * At most two downloads at once; the rest wait in an unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "im-download");
            // Daemon, so a pending download does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public void a(Runnable task) {
        executor.execute(task);
    }
}
