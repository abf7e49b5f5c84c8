package com.autonavi.business.pages.lifehook;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Receives the activity lifecycle of the whole app, one activity class at a time.
 */
public interface IActivityLifeCycleManager {

    /**
     * Each per-activity callback gets the activity's class, not the instance.
     */
    void onCreated(@NonNull Class<? extends Activity> clazz);

    void onStarted(@NonNull Class<? extends Activity> clazz);

    void onResumed(@NonNull Class<? extends Activity> clazz);

    void onPaused(@NonNull Class<? extends Activity> clazz);

    void onStopped(@NonNull Class<? extends Activity> clazz);

    void onDestroyed(@NonNull Class<? extends Activity> clazz);

    /** The first activity of the app became visible. */
    void onForeground(@NonNull Class<? extends Activity> clazz);

    /** The last visible activity of the app was stopped. */
    void onBackground(@NonNull Class<? extends Activity> clazz);

    /** The last living activity of the app was destroyed. */
    void onExit(@NonNull Class<? extends Activity> clazz);

    /**
     * Told when the app as a whole comes to the front, goes to the back or exits.
     */
    interface IFrontAndBackSwitchListener {

        /**
         * Listeners get the class of the activity that caused the switch, typed as any class.
         */
        void onForeground(@NonNull Class<?> clazz);

        void onBackground(@NonNull Class<?> clazz);

        void onExit(@NonNull Class<?> clazz);
    }
}
