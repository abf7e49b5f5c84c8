package com.autonavi.foundation.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast whose show/cancel never throw (a window token may be gone by then).
 */
public class SafeToast extends Toast {
    public SafeToast(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Only RuntimeExceptions are caught. They are printed and dropped, so the caller can't
        // tell the toast failed.
        try {
            super.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
