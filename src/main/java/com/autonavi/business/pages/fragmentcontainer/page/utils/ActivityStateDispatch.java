/*
 * Turns the host activity's four callbacks into one numbered state, stored statically and pushed
 * to every registered listener. The callbacks of any instance feed the same static list and state,
 * so listeners need no reference to the instance the activity calls.
 */
package com.autonavi.business.pages.fragmentcontainer.page.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whoever follows the host activity (views, managers outside the page stack) when it
 * starts, resumes, pauses and stops, and keeps its latest state.
 */
public class ActivityStateDispatch {

    public static final int STATE_STARTED = 1;
    public static final int STATE_RESUMED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;

    public interface IActivityStateListener {
        void onActivityStateChanged(int state);
    }

    private static final CopyOnWriteArrayList<IActivityStateListener> sListeners = new CopyOnWriteArrayList<>();
    /**
     * Stays 0, none of the states, until the first callback.
     */
    private static int sState;

    public static void addListener(IActivityStateListener listener) {
        // Null and a listener already added are ignored, so each listener is told once per change.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(IActivityStateListener listener) {
        sListeners.remove(listener);
    }

    public static int getState() {
        return sState;
    }

    private static void dispatch(int state) {
        // The state is stored before the listeners run, so getState inside a listener returns the
        // new state.
        sState = state;
        for (IActivityStateListener listener : sListeners) {
            listener.onActivityStateChanged(state);
        }
    }

    public void onActivityStartCallback() {
        dispatch(STATE_STARTED);
    }

    public void onActivityResumeCallback() {
        dispatch(STATE_RESUMED);
    }

    public void onActivityPauseCallback() {
        dispatch(STATE_PAUSED);
    }

    public void onActivityStopCallback() {
        dispatch(STATE_STOPPED);
    }
}
