/*
 * Creates one process-wide pool of four threads on first use; tasks beyond four wait in its queue.
 */
package com.amap.api.col.driver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared worker threads of the SDK. */
public final class ThreadPool {
    private static ThreadPool instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
