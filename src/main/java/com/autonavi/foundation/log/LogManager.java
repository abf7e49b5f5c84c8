package com.autonavi.foundation.log;

import android.content.Context;
import android.util.Log;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.tool.IOUtil;
import com.autonavi.foundation.log.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the app's log file for upload, in files/log/app.log: each line is also written to the
 * android log. A file past the size limit is moved aside to app_&lt;time&gt;.log and handed to
 * {@link LogUtil}, which zips and uploads it, and a new one begun.
 */
public final class LogManager {

    /**
     * 512 KiB, i.e. 524288 bytes.
     */
    private static final long MAX_FILE_SIZE = 512 * 1024;
    /** The upload type of the app log (LogUtil's handleMsgType). */
    private static final int UPLOAD_TYPE = 1;
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile LogManager sInstance;

    private final File mLogDir;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized log.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private LogManager(Context context) {
        // Without a context only the android log is written, since getLogFile then gives null.
        mLogDir = context != null ? new File(context.getFilesDir(), "log") : null;
        LogUtil.getInstance().setContext(context);
    }

    public static LogManager getInstance() {
        if (sInstance == null) {
            synchronized (LogManager.class) {
                if (sInstance == null) {
                    sInstance = new LogManager(AMapAppGlobal.getApplication());
                }
            }
        }
        return sInstance;
    }

    public File getLogDir() {
        return mLogDir;
    }

    public File getLogFile() {
        return mLogDir != null ? new File(mLogDir, "app.log") : null;
    }

    /** @param level an android.util.Log priority */
    public synchronized void log(int level, String tag, String msg) {
        // Log.println throws on a null tag or message, so both become "null" instead.
        Log.println(level, String.valueOf(tag), String.valueOf(msg));
        File file = getLogFile();
        if (file == null) {
            return;
        }
        // The directory is made again on each call, in case it was removed.
        mLogDir.mkdirs();
        // Checked before writing, so the file may pass the limit by one line. A missing file has
        // length 0.
        if (file.length() > MAX_FILE_SIZE) {
            File full = new File(mLogDir, "app_" + System.currentTimeMillis() + ".log");
            // If the rename fails, this line goes to the same file and rotation is tried again on
            // the next call.
            if (file.renameTo(full)) {
                LogUtil.getInstance().addFile(full, UPLOAD_TYPE);
            }
        }
        // The level is printed as a number, e.g. "4/Tag: msg" for Log.INFO.
        String line = mFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n";
        OutputStream out = null;
        try {
            // Opened in append mode and closed after each line, so nothing stays open between
            // calls. A failed write loses only the file copy; the android log already has the
            // line.
            out = new FileOutputStream(file, true);
            out.write(line.getBytes("UTF-8"));
        } catch (IOException ignored) {
        } finally {
            IOUtil.closeQuietly(out);
        }
    }
}
