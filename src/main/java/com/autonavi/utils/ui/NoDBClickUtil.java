package com.autonavi.utils.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that ignore a second click coming right after the first (a double tap).
 */
public class NoDBClickUtil {
    /** Clicks closer than this to the last accepted one are dropped. */
    public static final long MIN_INTERVAL_MS = 500;

    public static void setOnClickListener(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // 0 means no click accepted yet; each view keeps its own.
            private long mLast;

            @Override
            public void onClick(View v) {
                // elapsedRealtime is not moved by wall-clock changes. Clicks at 1000, 1300 and
                // 1600 ms: the second is dropped, the third runs.
                long now = SystemClock.elapsedRealtime();
                if (mLast != 0 && now - mLast < MIN_INTERVAL_MS) {
                    return;
                }
                mLast = now;
                listener.onClick(v);
            }
        });
    }
}
