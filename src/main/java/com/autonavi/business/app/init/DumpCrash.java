/*
 * Sets up crash logging at app start and keeps it fed with page activity. doInitialization points
 * CrashLogUtil at a data source, an install-error listener and a marker file in the app's files
 * directory, records a version key, and registers the shared PageMonitor with
 * GlobalLifeCycleManager. After that, each page start writes a log line and overwrites the
 * LastPage key, and each page stop writes a log line. A crash log therefore holds the recent page
 * trail and the page most recently started.
 */
package com.autonavi.business.app.init;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.app.dumpcrash.MapDumpDataSourceControler;
import com.autonavi.business.app.dumpcrash.OnInstallErrorListenerImpl;
import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;
import com.autonavi.business.pages.lifehook.IPageLifeCycleManager;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.common.tool.CrashLogUtil;
import com.autonavi.foundation.utils.AmapVersionInfoUtil;
import com.autonavi.utils.os.AppUtil;

import java.io.File;

import unnamed.CaughtExceptionReporter;

public class DumpCrash extends Initialization {
    /**
     * One static instance, so each registration in doInitialization hands over the same listener
     * object.
     */
    private static final PageMonitor sMonitor = new PageMonitor();

    @Override
    public void doInitialization(WingApplication application) {
        File file = AppUtil.getFilesDir(application);
        // The marker path is the files directory plus "/.crash.tag", so a files dir of /x/files
        // gives /x/files/.crash.tag, which is passed to CrashLogUtil below.
        final String crashNotifyFilePath = file.getAbsolutePath() + "/.crash.tag";

        // The data source is installed first; the calls after it configure and write into the same
        // crash log.
        CrashLogUtil.initCrashLog(new MapDumpDataSourceControler());
        CrashLogUtil.setOnInstallErrorListener(new OnInstallErrorListenerImpl());
        CrashLogUtil.setCrashNotifyFilePath(crashNotifyFilePath);
        AmapVersionInfoUtil.printDumpcrashVersionInfo();
        // ajx版本号
        String ajxVer = "10.10.208.37.41";
        if (!TextUtils.isEmpty(ajxVer)) {
            CrashLogRecorder.recordKeyValue("Ver_AJX", ajxVer);
        } else {
            CrashLogRecorder.recordKeyValue("Ver_AJX", "ajx.version");
        }

        GlobalLifeCycleManager.addPageLifeCycleListener(sMonitor);
        CaughtExceptionReporter.a = false;
    }

    @NonNull
    @Override
    String getBizName() {
        return "DumpCrash";
    }

    static class PageMonitor implements IPageLifeCycleManager.IStartAndStopListener {

        private PageMonitor() {}

        @Override
        public void onPageLifeStarted(@NonNull Class<?> clz, @NonNull String intentAction) {
            // The label is the simple class name, "@", and the Class object's hash code, plus the
            // action in parentheses when it is non-empty, e.g. MapPage@12345(view). The hash keeps
            // apart classes that share a simple name.
            String name = clz.getSimpleName() + "@" + clz.hashCode();
            if (!TextUtils.isEmpty(intentAction)) {
                name = name + "(" + intentAction + ")";
            }

            CrashLogRecorder.recordLog("P-onStart: " + name);
            // LastPage is overwritten on every start and never on stop, so it still names the most
            // recently started page after that page stops.
            CrashLogRecorder.recordKeyValue("LastPage", name);
        }

        @Override
        public void onPageLifeStopped(@NonNull Class<?> clz, @NonNull String intentAction) {
            String name = clz.getSimpleName() + "@" + clz.hashCode();
            if (!TextUtils.isEmpty(intentAction)) {
                name = name + "(" + intentAction + ")";
            }

            CrashLogRecorder.recordLog("P-onStop: " + name);
        }
    }
}
