package com.autonavi.business.ajx3.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets through one click per half second, so a quick double tap acts once.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    /**
     * Starts at -500, so the first click passes even when elapsedRealtime is below 500.
     */
    private long mLastClickTime = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A blocked click does not move the window.
        if (now - mLastClickTime >= MIN_INTERVAL) {
            mLastClickTime = now;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
