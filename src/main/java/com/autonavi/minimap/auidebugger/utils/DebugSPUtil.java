/*
 * Reads and writes debugger settings kept in SharedPreferences. The refresh URL, local path,
 * refresh file path and last scan type live in the private "ajx_debugger" file of the given
 * context. The performance flag lives in its own file reached through the application object, so
 * it needs no context argument. Every string getter returns an empty string when its key is
 * absent.
 */
package com.autonavi.minimap.auidebugger.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;

public class DebugSPUtil {
    public static final String SP_KEY_AJX = "ajx";
    public static final String SP_KEY_JS = "js";
    private static final String SP_KEY_PERFORMANCE = "ajx_ajx_performance";
    private static final String SP_KEY_SCAN_TYPE = "scan_type";
    private static final String SP_NAME_PERFORMANCE = "ajx_ajx_debug_performance";

    public static void setRefreshUrl(Context context, String refreshUrl) {
        // apply() writes asynchronously, so readers in the same process see the new value at once
        // but the disk write may finish later.
        context.getSharedPreferences("ajx_debugger", 0).edit().putString("ajx_debugger_url", refreshUrl).apply();
    }

    public static String getRefreshUrl(Context context) {
        return context.getSharedPreferences("ajx_debugger", 0).getString("ajx_debugger_url", "");
    }

    public static void setLocalPath(Context context, String localPath) {
        context.getSharedPreferences("ajx_debugger", 0).edit().putString("ajx_debugger_path", localPath).apply();
    }

    public static String getLocalPath(Context context) {
        return context.getSharedPreferences("ajx_debugger", 0).getString("ajx_debugger_path", "");
    }

    public static void setLastSacnType(Context context, String scanType) {
        context.getSharedPreferences("ajx_debugger", 0).edit().putString(SP_KEY_SCAN_TYPE, scanType).apply();
    }

    public static String getLastScanType(Context context) {
        return context.getSharedPreferences("ajx_debugger", 0).getString(SP_KEY_SCAN_TYPE, "");
    }

    public static boolean isPerformanceOpen() {
        return AMapAppGlobal.getApplication().getSharedPreferences(SP_NAME_PERFORMANCE, 0).getBoolean(SP_KEY_PERFORMANCE, false);
    }

    public static void setPerformanceOpen(boolean open) {
        // Unlike the other setters, this uses commit(), which writes synchronously on the calling
        // thread.
        AMapAppGlobal.getApplication().getSharedPreferences(SP_NAME_PERFORMANCE, 0).edit().putBoolean(SP_KEY_PERFORMANCE, open).commit();
    }

    public static void setRefreshFilePath(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences("ajx_debugger", 0);
        // A null or empty path removes the key rather than storing "", so getRefreshFilePath falls
        // back to its empty default either way.
        if (!TextUtils.isEmpty(path)) {
            sp.edit().putString("ajx_debugger_file_path", path).apply();
        } else {
            sp.edit().remove("ajx_debugger_file_path").apply();
        }
    }

    public static String getRefreshFilePath(Context context) {
        return context.getSharedPreferences("ajx_debugger", 0).getString("ajx_debugger_file_path", "");
    }
}
