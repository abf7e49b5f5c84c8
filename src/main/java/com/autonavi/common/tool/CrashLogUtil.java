package com.autonavi.common.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a crash log when the app dies of an uncaught exception: the stack trace, the data
 * source's app state and what {@link CrashLogRecorder} holds. The log goes next to the crash
 * notify file, and the notify file is written with the log's path, so the next start can tell
 * that the last run crashed. The crash is then handed on to the previous handler.
 */
public final class CrashLogUtil {

    /** Gives the app state written into a crash log. */
    public interface DumpDataSource {
        String getDumpData();
    }

    /** Told when the crash handler could not be installed. */
    public interface OnInstallErrorListener {
        void onInstallError(Throwable error);
    }

    private static DumpDataSource sDataSource;
    private static OnInstallErrorListener sInstallErrorListener;
    private static String sNotifyFilePath;
    private static boolean sInstalled;
    private static int sStartedActivities;

    private CrashLogUtil() {
    }

    public static synchronized void initCrashLog(DumpDataSource dataSource) {
        // The data source is replaced on every call, but the handler is installed only once.
        sDataSource = dataSource;
        if (sInstalled) {
            return;
        }
        try {
            // The handler installed before this one still gets every crash after the log is
            // written.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // The log is written before the crash is passed on, because the previous
                    // handler may end the process.
                    writeCrashLog(thread, ex);
                    if (previous != null) {
                        previous.uncaughtException(thread, ex);
                    }
                }
            });
            sInstalled = true;
        } catch (SecurityException e) {
            if (sInstallErrorListener != null) {
                sInstallErrorListener.onInstallError(e);
            }
        }
    }

    public static void setOnInstallErrorListener(OnInstallErrorListener listener) {
        sInstallErrorListener = listener;
    }

    public static void setCrashNotifyFilePath(String path) {
        sNotifyFilePath = path;
    }

    /** Records whether the app is in the foreground and which activity was last shown. */
    public static void initAppLunchForeground(Application application) {
        CrashLogRecorder.recordKeyValue("LaunchTime", String.valueOf(System.currentTimeMillis()));
        CrashLogRecorder.recordKeyValue("Foreground", "false");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counts started but not yet stopped activities; the app is in the foreground
                // while it is above zero.
                sStartedActivities++;
                CrashLogRecorder.recordKeyValue("Foreground", "true");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                CrashLogRecorder.recordKeyValue("LastActivity", activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at zero, so a stop without a matching start, say of an activity started
                // before this registration, cannot drive the count negative.
                if (--sStartedActivities <= 0) {
                    sStartedActivities = 0;
                    CrashLogRecorder.recordKeyValue("Foreground", "false");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void writeCrashLog(Thread thread, Throwable ex) {
        // Without a notify path no log is written, so setCrashNotifyFilePath must come before any
        // crash.
        if (sNotifyFilePath == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(System.currentTimeMillis()).append("\nthread: ").append(thread.getName()).append('\n');
        sb.append(Log.getStackTraceString(ex)).append('\n');
        if (sDataSource != null) {
            // A failing data source must not stop the rest of the log; only RuntimeException is
            // caught.
            try {
                sb.append("--- state ---\n").append(sDataSource.getDumpData()).append('\n');
            } catch (RuntimeException ignored) {
            }
        }
        sb.append(CrashLogRecorder.dump());
        File notifyFile = new File(sNotifyFilePath);
        // A new file per crash, named by the crash time in milliseconds, in the notify file's
        // folder.
        File log = new File(notifyFile.getParentFile(), "crash_" + System.currentTimeMillis() + ".log");
        // The notify file is written only once the log is complete, so it never points at a log
        // that failed.
        if (write(log, sb.toString())) {
            write(notifyFile, log.getAbsolutePath());
        }
    }

    private static boolean write(File file, String text) {
        OutputStream out = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Opening truncates, so the notify file holds only the latest log path. A failed
            // mkdirs shows up here as the open failing.
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }
}
