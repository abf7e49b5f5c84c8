/*
 * Gathers app-wide lifecycle events in two static singletons and passes them on to registered
 * listeners. The activity side writes each per-activity event to the crash log and forwards only
 * the app-wide foreground, background and exit events to the switch listeners. The page side
 * forwards every page start and stop, with its intent action, to the page listeners. Both listener
 * lists are copy-on-write, so a listener may add or remove listeners while it is being notified
 * without disturbing the loop in progress.
 */
package com.autonavi.business.pages.lifehook;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.autonavi.common.tool.CrashLogRecorder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide hub of lifecycle events: the application reports activity events and the page stack
 * reports page events here, and the registered listeners receive them.
 */
public final class GlobalLifeCycleManager {

    /**
     * Dispatch loops walk a snapshot of this list, so a listener that removes itself inside
     * onForeground causes no ConcurrentModificationException; the removal counts from the next
     * event.
     */
    private static final CopyOnWriteArrayList<IActivityLifeCycleManager.IFrontAndBackSwitchListener> sSwitchListeners =
            new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<IPageLifeCycleManager.IStartAndStopListener> sPageListeners =
            new CopyOnWriteArrayList<>();
    private static final ActivityLifeCycleImpl sActivityImpl = new ActivityLifeCycleImpl();
    private static final PageLifeCycleImpl sPageImpl = new PageLifeCycleImpl();

    private GlobalLifeCycleManager() {
    }

    public static void addActivityLifeCycleListener(IActivityLifeCycleManager.IFrontAndBackSwitchListener listener) {
        // Null is ignored and a listener already present is not added again, so registering it
        // twice still delivers each event once.
        if (listener != null && !sSwitchListeners.contains(listener)) {
            sSwitchListeners.add(listener);
        }
    }

    public static void removeActivityLifeCycleListener(IActivityLifeCycleManager.IFrontAndBackSwitchListener listener) {
        // Removing a listener that was never added, or null, leaves the list as it was.
        sSwitchListeners.remove(listener);
    }

    public static void addPageLifeCycleListener(IPageLifeCycleManager.IStartAndStopListener listener) {
        // Same rule as for switch listeners: null and duplicates are skipped.
        if (listener != null && !sPageListeners.contains(listener)) {
            sPageListeners.add(listener);
        }
    }

    /** Where the application reports the lifecycle of its activities. */
    public static IActivityLifeCycleManager getActivityLifeCycleImpl() {
        return sActivityImpl;
    }

    /** Where the page stack reports the start and stop of its pages. */
    public static IPageLifeCycleManager getPageLifeCycleImpl() {
        return sPageImpl;
    }

    private static class ActivityLifeCycleImpl implements IActivityLifeCycleManager {

        /**
         * Example: onCreated(MainActivity.class) records "A-onCreate: MainActivity"; getSimpleName
         * drops the package.
         */
        private static void trail(String event, Class<?> clazz) {
            CrashLogRecorder.recordLog("A-" + event + ": " + clazz.getSimpleName());
        }

        @Override
        public void onCreated(@NonNull Class<? extends Activity> clazz) {
            trail("onCreate", clazz);
        }

        @Override
        public void onStarted(@NonNull Class<? extends Activity> clazz) {
            trail("onStart", clazz);
        }

        @Override
        public void onResumed(@NonNull Class<? extends Activity> clazz) {
            trail("onResume", clazz);
        }

        @Override
        public void onPaused(@NonNull Class<? extends Activity> clazz) {
            trail("onPause", clazz);
        }

        @Override
        public void onStopped(@NonNull Class<? extends Activity> clazz) {
            trail("onStop", clazz);
        }

        @Override
        public void onDestroyed(@NonNull Class<? extends Activity> clazz) {
            trail("onDestroy", clazz);
        }

        @Override
        public void onForeground(@NonNull Class<? extends Activity> clazz) {
            // Listeners are called one after another in registration order, on the reporting
            // thread; an exception thrown by one stops the listeners after it.
            for (IActivityLifeCycleManager.IFrontAndBackSwitchListener listener : sSwitchListeners) {
                listener.onForeground(clazz);
            }
        }

        @Override
        public void onBackground(@NonNull Class<? extends Activity> clazz) {
            for (IActivityLifeCycleManager.IFrontAndBackSwitchListener listener : sSwitchListeners) {
                listener.onBackground(clazz);
            }
        }

        @Override
        public void onExit(@NonNull Class<? extends Activity> clazz) {
            for (IActivityLifeCycleManager.IFrontAndBackSwitchListener listener : sSwitchListeners) {
                listener.onExit(clazz);
            }
        }
    }

    private static class PageLifeCycleImpl implements IPageLifeCycleManager {

        @Override
        public void onPageStarted(@NonNull Class<?> clazz, @NonNull String intentAction) {
            // Each page listener receives the class and the action exactly as reported, in
            // registration order.
            for (IPageLifeCycleManager.IStartAndStopListener listener : sPageListeners) {
                listener.onPageLifeStarted(clazz, intentAction);
            }
        }

        @Override
        public void onPageStopped(@NonNull Class<?> clazz, @NonNull String intentAction) {
            for (IPageLifeCycleManager.IStartAndStopListener listener : sPageListeners) {
                listener.onPageLifeStopped(clazz, intentAction);
            }
        }
    }
}
