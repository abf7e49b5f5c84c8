/*
 * Turns log and record calls into timestamped text lines and appends them, on one daemon worker
 * thread, to current.log in the init's save dir or its "record" subdir. A line is stored only
 * after init, with storage on and its level kept by the cloud "storge" list; record calls must
 * also match both record masks. Before an append passes the size limit, current.log is renamed to
 * a millisecond stamp and the oldest closed files past the count are deleted. upload runs on the
 * same thread, so it sees every line queued before it.
 */
package com.autonavi.minimap.alc;

import android.util.Log;

import com.autonavi.common.tool.IOUtil;
import com.autonavi.foundation.network2.app.ConfigerHelper;
import com.autonavi.minimap.alc.inter.IALCCloudStrategy;
import com.autonavi.minimap.alc.model.ALCInitParam;
import com.autonavi.minimap.alc.model.ALCLogLevel;
import com.autonavi.minimap.alc.model.ALCTriggerType;

import org.json.JSONObject;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app log collector. Logs, and record logs whose level and group are switched on by the
 * masks, are written as lines into files under the init's save dir (record logs in "record"),
 * a file closed at the size limit, the oldest dropped past the file count. Only the levels the
 * cloud settings list under "storge" are kept. upload sends the files through the init's
 * networks to the "alc_upload_url" setting while a network is connected, and deletes what was
 * sent. File work runs in order on one background thread.
 */
public final class ALCManager {

    private static final String VERSION = "1.0";
    private static final String CURRENT = "current.log";
    private static final ALCManager INSTANCE = new ALCManager();

    /**
     * One thread runs every append, rotation and upload in the order queued, so no two tasks touch
     * a file at once; as a daemon it does not keep the process alive.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ALCManager");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Null until init and again after uninit, which stops storing and uploading; callers copy it
     * to a local once so a queued task keeps the parameters it started with.
     */
    private volatile ALCInitParam mParam;
    private volatile IALCCloudStrategy mCloud;
    private volatile IALCCloudStrategy mRecordCloud;
    private volatile long mGroupMask;
    private volatile int mLevelMask;
    private volatile boolean mConsole;
    private volatile boolean mStorage = true;

    private ALCManager() {
    }

    public static ALCManager getInstance() {
        return INSTANCE;
    }

    public String getALCVersion() {
        return VERSION;
    }

    /**
     * mParam is written last: a thread that reads it non-null through the volatile field also sees
     * the strategies and masks set above.
     */
    public void init(ALCInitParam param) {
        mCloud = param.getStrategy();
        mRecordCloud = param.getRecordCloudStrategy();
        mGroupMask = param.getRecordGroupMask();
        mLevelMask = param.getRecordLogLevelMask();
        mParam = param;
    }

    public void uninit() {
        mParam = null;
    }

    public void setCloudStategy(IALCCloudStrategy strategy) {
        mCloud = strategy;
    }

    public void setRecordCloudStategy(IALCCloudStrategy strategy) {
        mRecordCloud = strategy;
    }

    public void setRecordGroupMask(long mask) {
        mGroupMask = mask;
    }

    public void setRecordLogLevelMask(int mask) {
        mLevelMask = mask;
    }

    /**
     * Synchronized because it reads and rewrites the mask; e.g. mask 0b0101 with group 0b0010
     * enabled becomes 0b0111, and 0b0101 with group 0b0100 disabled becomes 0b0001.
     */
    public synchronized void setCustomGroup(long group, boolean isEnable) {
        mGroupMask = isEnable ? mGroupMask | group : mGroupMask & ~group;
    }

    public void setSwitchRecordConsole(boolean needRecord) {
        mConsole = needRecord;
    }

    public void setSwitchRecordStorage(boolean needSave) {
        mStorage = needSave;
    }

    /**
     * Plain logs skip the record masks; only init, the storage switch and the cloud level list
     * decide whether they are stored.
     */
    public void log(ALCLogLevel level, String tag, String levelTag, String subTag, String sourcePath, String logText) {
        write(false, level, tag, "[" + levelTag + "][" + subTag + "][" + sourcePath + "] " + logText);
    }

    public void record(ALCLogLevel level, long recordLogGroup, String threadName, String subTag, int pid, String logText) {
        if (recordOn(level, recordLogGroup)) {
            write(true, level, subTag, "[" + recordLogGroup + "][" + pid + ":" + threadName + "] " + logText);
        }
    }

    public void recordWithSubTag(ALCLogLevel level, int subTag, long recordLogGroup, String threadName,
            String logLabel, String functionName, int pid, String logText) {
        if (recordOn(level, recordLogGroup)) {
            write(true, level, logLabel, "[" + recordLogGroup + "][" + subTag + "][" + pid + ":" + threadName
                    + "][" + functionName + "] " + logText);
        }
    }

    /** Sends the kept files of both kinds; a file that could not be sent stays for the next time. */
    public void upload(ALCTriggerType type) {
        final ALCInitParam param = mParam;
        if (param == null) {
            return;
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                // Read on the worker when the task runs; both kinds go to the same url, plain logs
                // before record logs.
                String url = ConfigerHelper.getInstance().getKeyValue("alc_upload_url");
                send(dir(param, false), mCloud, param, false, url);
                send(dir(param, true), mRecordCloud, param, true, url);
            }
        });
    }

    /**
     * Level and group each need a bit in common with their mask; e.g. WARN (8) with level mask 12
     * passes, but group 4 with group mask 3 gives 0 and the record is dropped.
     */
    private boolean recordOn(ALCLogLevel level, long group) {
        return (mLevelMask & level.mask) != 0 && (mGroupMask & group) != 0;
    }

    private void write(final boolean record, final ALCLogLevel level, final String tag, final String text) {
        final ALCInitParam param = mParam;
        // Console echo comes before the init and storage checks, so it works without init; a null
        // tag prints as "null".
        if (mConsole) {
            Log.println(priority(level), String.valueOf(tag), text);
        }
        if (param == null || !mStorage || !kept(record ? mRecordCloud : mCloud, level)) {
            return;
        }
        final String stamp;
        // SimpleDateFormat keeps internal state, so callers on different threads take turns; the
        // stamp is the time of the call, not of the later write.
        synchronized (mFormat) {
            stamp = mFormat.format(new Date());
        }
        final String line = stamp + " " + level.key + "/" + tag + ": " + text + "\n";
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                File dir = dir(param, record);
                dir.mkdirs();
                File current = new File(dir, CURRENT);
                // Compares the file's byte size plus the line's char count with the limit; e.g.
                // limit 1000, file 990 and a 20-char line give 1010, so the file is closed first.
                // A line longer than the limit is still written.
                if (current.length() + line.length() > param.getMaxFileSize()) {
                    close(dir, param.getMaxFiles());
                }
                OutputStream out = null;
                try {
                    // Appends; a failed write loses the line without any report.
                    out = new FileOutputStream(current, true);
                    out.write(line.getBytes("UTF-8"));
                } catch (IOException ignored) {
                } finally {
                    IOUtil.closeQuietly(out);
                }
            }
        });
    }

    /** Whether the cloud settings keep the level: those listed under "storge", all when none is. */
    private static boolean kept(IALCCloudStrategy cloud, ALCLogLevel level) {
        // No cloud, an empty list or unreadable JSON keeps every level. Keys must match exactly:
        // "i,w,e,f" keeps WARN ("w") and drops DEBUG ("d"), while "i, w" would not match "w".
        try {
            String storage = cloud != null ? new JSONObject(cloud.cloudStrategy()).optString("storge") : "";
            return storage.length() == 0 || Arrays.asList(storage.split(",")).contains(level.key);
        } catch (Exception e) {
            return true;
        }
    }

    private static File dir(ALCInitParam param, boolean record) {
        File dir = new File(param.getLogSaveDir());
        return record ? new File(dir, "record") : dir;
    }

    /** Closes the current file and drops the oldest closed files past maxFiles. */
    private static void close(File dir, int maxFiles) {
        File current = new File(dir, CURRENT);
        if (current.length() > 0) {
            // An empty current file is not renamed, so no empty closed files build up; the new
            // name is the time in milliseconds.
            current.renameTo(new File(dir, System.currentTimeMillis() + ".log"));
        }
        File[] closed = closedFiles(dir);
        // Millisecond names of equal length sort by time, so the first are the oldest; e.g. 7
        // closed files and maxFiles 5 delete the first 2, and nothing goes at 5 or fewer.
        for (int i = 0; i < closed.length - maxFiles; i++) {
            closed[i].delete();
        }
    }

    private static File[] closedFiles(File dir) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // isFile leaves the "record" subdir out when listing the main dir.
                return f.isFile() && !CURRENT.equals(f.getName());
            }
        });
        // listFiles gives null for a missing dir or an I/O error; treat it as no files.
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static void send(File dir, IALCCloudStrategy cloud, ALCInitParam param, boolean record, String url) {
        // Without a cloud strategy the files are sent whatever the network; with one, only when it
        // reports 2 (connected).
        if (cloud != null && cloud.currentNetworkStatus() != 2) {
            return;
        }
        // Closing first puts the unfinished current.log among the files sent and trims them to
        // maxFiles.
        close(dir, param.getMaxFiles());
        for (File file : closedFiles(dir)) {
            String data = read(file);
            if (data == null) {
                continue;
            }
            // The two network interfaces take url and data in opposite orders.
            String answer = record ? param.getRecordNetwork().requestSynchronous(url, data)
                    : param.getNetwork().requestSynchronous(data, url);
            // The first failure stops this dir: that file and the later ones stay; the record dir
            // is still tried afterwards.
            if (answer == null) {
                return;
            }
            file.delete();
        }
    }

    private static String read(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads until the buffer is full or the stream ends early, then decodes only the bytes
            // read as UTF-8; any IOException gives null.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    private static int priority(ALCLogLevel level) {
        switch (level) {
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
