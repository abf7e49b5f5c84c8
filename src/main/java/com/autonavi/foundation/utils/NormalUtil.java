package com.autonavi.foundation.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.List;

/**
 * Screen and process state used by the map activity.
 */
public class NormalUtil {
    /** Preference (in the main preference file) that lets the screen rotate when false. */
    public static final String KEY_FORCE_PORTRAIT = "force_portrait";

    public static boolean isForcePortrait() {
        // Read from the file on every call. The default true keeps portrait until the preference
        // is set to false.
        return new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .getBooleanValue(KEY_FORCE_PORTRAIT, true);
    }

    /** Whether this app's process is the one the user sees. */
    public static boolean isForeground() {
        Context app = AMapAppGlobal.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // Without the service or a process list, the app counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                // Only IMPORTANCE_FOREGROUND counts; a visible process that isn't in the
                // foreground gives false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Our process isn't in the list.
        return false;
    }
}
