package com.amap.api.col.driver;

import android.content.Context;

/** Holds the application context that the SDK's error reports are written with. */
public final class ErrorReporter3 {
    private static Context context;

    /**
     * The first non-null context is kept and later calls do nothing. The application context is
     * preferred so a short-lived one is not held.
     */
    static void remember(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void reportException(Throwable ex, String className, String method) {
        ErrorReporter.reportException(ex, className, method);
    }
}
