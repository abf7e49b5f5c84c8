package com.autonavi.business.startprocess.inter;

import android.app.Activity;
import android.content.Context;

/**
 * Work the start process does at each lifecycle step of the host activity.
 */
public interface IStartProcessActivityLifeNode {

    void startProcessActivityStartTask(Activity activity);

    /**
     * Resume, pause and destroy get the application rather than the activity, so a node must not
     * expect an Activity there.
     */
    void startProcessActivityResumeTask(Context context);

    void startProcessActivityPauseTask(Context context);

    void startProcessActivityStopTask(Activity activity);

    void startProcessActivityDestroyTask(Context context);

    void startProcessActivityWindowsChangeTask(boolean hasFocus);
}
