/*
 * Turns caught throwables into text records appended to an error log file. The report, reportError
 * and logException variants all call reportException, which puts class#method before the stack
 * trace and hands the text to write with the context held by ErrorReporter3; until that context is
 * set, reports are silently dropped.
 */
package com.amap.api.col.driver;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/** Collects the SDK's caught exceptions in an error log file under the app's files folder. */
public final class ErrorReporter {
    public static void reportException(Throwable ex, String className, String method) {
        if (ex == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        // The whole stack trace, causes included, is captured as text, so one record spans several
        // lines.
        ex.printStackTrace(new PrintWriter(sw));
        write(ErrorReporter3.getContext(), className + "#" + method + "\n" + sw, "error");
    }

    public static void report(Throwable ex, String className, String method) {
        reportException(ex, className, method);
    }

    public static void reportError(Throwable ex, String className, String method) {
        reportException(ex, className, method);
    }

    public static void logException(Throwable ex, String className, String method) {
        reportException(ex, className, method);
    }

    /** Appends one record to sctx_log/&lt;type&gt;.log; does nothing without a context. */
    public static synchronized void write(Context context, String data, String type) {
        if (context == null || data == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File dir = new File(context.getFilesDir(), "sctx_log");
            // If the folder is missing and cannot be created, the record is lost.
            if (dir.exists() || dir.mkdirs()) {
                // Opened in append mode so records pile up across calls; the method's class lock
                // keeps concurrent records from interleaving within the process.
                out = new FileOutputStream(new File(dir, type + ".log"), true);
                out.write((CommonUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS")
                        + " " + data + "\n").getBytes("UTF-8"));
            }
        } catch (Throwable e) {
            // nowhere left to report
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }
}
