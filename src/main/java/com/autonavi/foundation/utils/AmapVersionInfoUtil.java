package com.autonavi.foundation.utils;

import android.os.Build;

import com.autonavi.common.tool.CrashLogRecorder;

/**
 * Writes the app and system versions into the crash log, so each crash report names them.
 */
public class AmapVersionInfoUtil {
    public static void printDumpcrashVersionInfo() {
        CrashLogRecorder.recordKeyValue("Ver_APP", CommonUtils.getAppVersionName());
        CrashLogRecorder.recordKeyValue("Ver_APP_Code", String.valueOf(CommonUtils.getAppVersionCode()));
        // Release, then API level in parentheses, for example "13 (33)".
        CrashLogRecorder.recordKeyValue("Ver_OS", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        // Maker and model joined by a space.
        CrashLogRecorder.recordKeyValue("Device", Build.MANUFACTURER + " " + Build.MODEL);
    }
}
