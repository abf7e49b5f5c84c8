package com.autonavi.foundation.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

/**
 * Checks that the app's data partition keeps enough free space for the app to run.
 */
public class DataFreeChecker {
    /** Below this many free bytes the app refuses to start. */
    public static final long MIN_FREE_BYTES = 20L * 1024 * 1024;
    private static final String LOW_MESSAGE = "设备储存空间不足，请清理空间后重试";

    private static DataFreeChecker sInstance;
    private boolean mLow;

    private DataFreeChecker(Context context) {
        mLow = measureLow(context);
    }

    public static synchronized DataFreeChecker getInstances(Context context) {
        if (sInstance == null) {
            sInstance = new DataFreeChecker(context.getApplicationContext());
        }
        return sInstance;
    }

    private static boolean measureLow(Context context) {
        File dataDir = context.getFilesDir();
        return dataDir != null && dataDir.getUsableSpace() < MIN_FREE_BYTES;
    }

    /** The result of the last measurement. */
    public boolean isDataFreeSpaceLow() {
        return mLow;
    }

    /** Measures again and keeps the new result. */
    public boolean reCheckDataFreeSpaceLow(Context context) {
        mLow = measureLow(context);
        return mLow;
    }

    /** Measures again; when space is low, tells the user and answers true. */
    public static boolean checkDataFreeSpaceLowAndShowDlg(Activity activity) {
        if (getInstances(activity).reCheckDataFreeSpaceLow(activity)) {
            showDataFreeLowDlg(activity);
            return true;
        }
        return false;
    }

    /** Tells the user that storage is full; closing the dialog ends the page and the app. */
    public static void showDataFreeLowDlg(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(LOW_MESSAGE).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                        System.exit(0);
                    }
                }).show();
    }
}
