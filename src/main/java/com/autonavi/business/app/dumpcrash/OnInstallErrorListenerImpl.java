package com.autonavi.business.app.dumpcrash;

import android.util.Log;

import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.common.tool.CrashLogUtil;

/**
 * Notes in the crash record that the crash handler could not be installed, so that a missing
 * crash log can be explained.
 */
public class OnInstallErrorListenerImpl implements CrashLogUtil.OnInstallErrorListener {

    @Override
    public void onInstallError(Throwable error) {
        Log.e("DumpCrash", "crash handler not installed", error);
        // Only the throwable's toString (class and message) goes into the crash record; the stack
        // trace goes to logcat.
        CrashLogRecorder.recordLog("crash handler not installed: " + error);
    }
}
