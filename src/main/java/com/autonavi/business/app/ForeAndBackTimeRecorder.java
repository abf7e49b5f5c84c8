package com.autonavi.business.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;
import com.autonavi.business.pages.lifehook.IActivityLifeCycleManager;

/**
 * Adds up how long the app stays in the foreground and in the background during a run, and
 * stores the totals of the last run when the app exits.
 */
public class ForeAndBackTimeRecorder {
    public static final String SP_NAME = "fore_back_time";
    /**
     * Guarded by the synchronized method, so the listener is added once per process however often
     * this is called.
     */
    private static boolean sStarted;
    private static long sSwitchTime;
    /**
     * Both totals are in milliseconds of elapsedRealtime, which keeps counting while the device
     * sleeps.
     */
    private static long sForeTime;
    private static long sBackTime;

    public static synchronized void startRecord() {
        if (sStarted) {
            return;
        }
        sStarted = true;
        GlobalLifeCycleManager.addActivityLifeCycleListener(new IActivityLifeCycleManager.IFrontAndBackSwitchListener() {
            @Override
            public void onForeground(@NonNull Class<?> clazz) {
                long now = SystemClock.elapsedRealtime();
                // The time before the first activity shows is launch time, not background time.
                if (sSwitchTime != 0) {
                    sBackTime += now - sSwitchTime;
                }
                sSwitchTime = now;
            }

            @Override
            public void onBackground(@NonNull Class<?> clazz) {
                long now = SystemClock.elapsedRealtime();
                // sSwitchTime holds the time of the preceding onForeground.
                sForeTime += now - sSwitchTime;
                sSwitchTime = now;
            }

            @Override
            public void onExit(@NonNull Class<?> clazz) {
                SharedPreferences sp = AMapAppGlobal.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                // Only the last run is kept; each exit overwrites the previous totals.
                sp.edit().putLong("fore_time", sForeTime).putLong("back_time", sBackTime).apply();
                // Clearing sSwitchTime makes the next run in this process skip its launch time
                // again.
                sForeTime = 0;
                sBackTime = 0;
                sSwitchTime = 0;
            }
        });
    }
}
