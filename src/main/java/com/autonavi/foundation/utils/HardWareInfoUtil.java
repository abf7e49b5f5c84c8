/*
 * Builds one semicolon-separated line of key=value pairs about the device from the build fields,
 * the display metrics, the processor count and the total memory, and, when asked, also stores it
 * in the crash log under the key "HardWare". The context given to the constructor supplies both
 * the display metrics and the activity service.
 */
package com.autonavi.foundation.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.autonavi.common.tool.CrashLogRecorder;

/**
 * A one-line description of the device: model, system, screen, memory and processors.
 */
public class HardWareInfoUtil {
    private final Context mContext;

    public HardWareInfoUtil(Context context) {
        mContext = context;
    }

    /** Builds the description; with record set it is also kept in the crash log. */
    public String getHardWareInfoStr(boolean record) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        StringBuilder sb = new StringBuilder();
        // The result looks like
        // "brand=..;model=..;os=..;sdk=..;screen=1080x2340;dpi=440;cpus=8;mem=7629MB", with width
        // before height.
        sb.append("brand=").append(Build.BRAND)
                .append(";model=").append(Build.MODEL)
                .append(";os=").append(Build.VERSION.RELEASE)
                .append(";sdk=").append(Build.VERSION.SDK_INT)
                .append(";screen=").append(dm.widthPixels).append('x').append(dm.heightPixels)
                .append(";dpi=").append(dm.densityDpi)
                .append(";cpus=").append(Runtime.getRuntime().availableProcessors());
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity service the mem entry is left out and the line ends at cpus.
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Bytes become whole megabytes by integer division, e.g. 8,000,000,000 / 1,048,576 =
            // 7629.39, kept as 7629.
            sb.append(";mem=").append(mi.totalMem / (1024 * 1024)).append("MB");
        }
        String info = sb.toString();
        if (record) {
            CrashLogRecorder.recordKeyValue("HardWare", info);
        }
        return info;
    }
}
