package com.autonavi.business.pages.lifehook;

import android.support.annotation.NonNull;

/**
 * Receives the start and stop of every page of the page stack.
 */
public interface IPageLifeCycleManager {

    /** @param intentAction the scheme or action the page was opened for, "" when none */
    void onPageStarted(@NonNull Class<?> clazz, @NonNull String intentAction);

    /**
     * The intentAction follows the same rule as for onPageStarted.
     */
    void onPageStopped(@NonNull Class<?> clazz, @NonNull String intentAction);

    /**
     * Reached through GlobalLifeCycleManager, in registration order.
     */
    interface IStartAndStopListener {

        void onPageLifeStarted(@NonNull Class<?> clz, @NonNull String intentAction);

        void onPageLifeStopped(@NonNull Class<?> clz, @NonNull String intentAction);
    }
}
