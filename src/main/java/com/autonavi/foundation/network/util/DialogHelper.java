/*
 * Queues the dialog on the main thread, so any thread may call it, and finds the activity only
 * when the posted task runs.
 */
package com.autonavi.foundation.network.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.amap.app.AMapAppGlobal;

/** Shows a plain message dialog over the activity on top. */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static void showDialog(final String title, final String message, final String okText) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AMapAppGlobal.getTopActivity();
                // With no live activity the message is dropped rather than held for later.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The null listener means the button only dismisses the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okText, null)
                        .show();
            }
        });
    }
}
