package com.autonavi.business.wing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows every activity of the app to tell whether the app is in the foreground and which
 * activity is on top. The application registers it before anything else.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities between start and stop. Moving to another activity starts the new one before the
     * old one stops, so the count stays above zero.
     */
    private static int sStartedCount;
    private static WeakReference<Activity> sTopActivity;

    /** A new handler follows a newly created application, which has no activity yet. */
    public AppLifecycleHandler() {
        // Both fields are static, so creating a handler resets them for every caller.
        sStartedCount = 0;
        sTopActivity = null;
    }

    public static boolean isApplicationInForeground() {
        return sStartedCount > 0;
    }

    public static Activity getTopActivity() {
        return sTopActivity != null ? sTopActivity.get() : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on create as well as resume, so a top activity is known before the first resume.
        sTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is still the one held; it stays null until the
        // next create or resume.
        if (getTopActivity() == activity) {
            sTopActivity = null;
        }
    }
}
