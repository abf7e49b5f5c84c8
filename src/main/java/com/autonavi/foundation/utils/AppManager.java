package com.autonavi.foundation.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide releases: work registered here runs once when the start activity goes away.
 */
public class AppManager {
    private static final AppManager sInstance = new AppManager();
    private final List<Runnable> mOnDestroy = new ArrayList<>();

    public static AppManager getInstance() {
        return sInstance;
    }

    public synchronized void addOnDestroy(Runnable release) {
        mOnDestroy.add(release);
    }

    /** Runs the registered releases in order and forgets them. */
    public void destroy() {
        List<Runnable> releases;
        synchronized (this) {
            // Copied and cleared under the lock, then run outside it. A release may register new
            // work; that work runs at the next destroy(). Each release runs only once.
            releases = new ArrayList<>(mOnDestroy);
            mOnDestroy.clear();
        }
        for (Runnable release : releases) {
            release.run();
        }
    }
}
