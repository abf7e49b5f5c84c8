/*
 * Static slots shared across the process. The application is held strongly, while the top activity
 * is held only weakly.
 */
package com.autonavi.amap.app;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * Holds the application and the activity that was last brought to the front.
 */
public class AMapAppGlobal {
    private static Application sApplication;
    /**
     * The reference is weak so this holder never keeps a destroyed activity alive. Once that
     * activity is collected, getTopActivity yields null, as it also does before any setActivity
     * call or after setActivity(null).
     */
    private static WeakReference<Activity> sTopActivity;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void setActivity(Activity activity) {
        sTopActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static Activity getTopActivity() {
        return sTopActivity == null ? null : sTopActivity.get();
    }
}
