package com.autonavi.business.wing;

import android.app.ActivityManager;
import android.content.Context;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.Collections;
import java.util.List;

/**
 * Questions about the app's processes.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The manager or the list may be null; both become an empty list so callers just loop.
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        return processes != null ? processes : Collections.<ActivityManager.RunningAppProcessInfo>emptyList();
    }

    /** Whether a process of this name runs now. */
    public static boolean isProcessRunning(String processName) {
        // Newer systems list only this app's own processes, so other apps' processes are not
        // found.
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(AMapAppGlobal.getApplication())) {
            // Exact match on the full name, suffix included for a secondary process.
            if (processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /** The name of the process with the pid, or null when the system does not list it. */
    public static String getProcessName(Context context, int pid) {
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
