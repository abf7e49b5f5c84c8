/*
 * Hands tasks to one cached pool, which reuses idle threads and creates new ones when all are
 * busy, naming them ThreadExecutor-1, ThreadExecutor-2 and so on.
 */
package com.autonavi.utils.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background work on a shared pool of daemon threads.
 */
public class ThreadExecutor {
    private static final AtomicInteger sCount = new AtomicInteger();
    private static final ExecutorService sPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadExecutor-" + sCount.incrementAndGet());
            // Daemon threads don't keep the JVM running, so unfinished tasks can be cut off when
            // the process ends.
            t.setDaemon(true);
            return t;
        }
    });

    public static void post(Runnable task) {
        sPool.execute(task);
    }
}
