/*
 * Static client-side logger that formats tagged debug, info, warn and error lines, queues most of
 * them on the module's LogUploader, and can keep a local text copy. start must run before info,
 * warn, error, exception and requestFailed produce anything: it picks an hourly file name, loads
 * the config and initializes the uploader. debug needs only verbose or printStackTraces and is
 * never uploaded. update changes the config at runtime, and stop shuts the uploader down and
 * flushes buffered lines. Local lines are timestamped into a shared buffer guarded by bufferLock,
 * and a pool thread appends them in batches to a file named after the current hour.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class TxLogger {
    /**
     * Set by start or update and cleared by stop; while false, the upload-bound methods drop their
     * input.
     */
    private static boolean initialized = false;

    /**
     * All four switches default to DebugConfig.debug and are public and mutable, so callers can
     * change them at runtime.
     */
    public static boolean printStackTraces = DebugConfig.debug;
    public static boolean verbose = DebugConfig.debug;
    public static boolean printStackOnError = DebugConfig.debug;
    public static boolean fileOutput = DebugConfig.debug;

    /**
     * 客户端日志日志文件名
     */
    private static String logFileName = null;

    /**
     * 客户端日志上传开关
     */
    private static boolean uploadEnabled = false;

    /**
     * Logged once at debug level when start first initializes.
     */
    public static String onlineEnvTag = "线上环境!";
    /**
     * Once the buffer holds this many lines, they are handed off as one batch for writing.
     */
    private static final int MAX_BUFF_COUNT = 50;

    /**
     * Replaced with a fresh list on an hour change and after each batch flush, so pending lines
     * always live in the current instance.
     */
    private static ArrayList<String> logBuffer = new ArrayList<String>(MAX_BUFF_COUNT);
    private static Object bufferLock = new Object();

    public static void start(Context context, boolean isDriver) {

        if (context == null) {
            return;
        }

        try {
            // The pattern has hour resolution, so the name changes once per hour and the local
            // file rolls over hourly.
            String fileName = CommonUtils.formatTime(System.currentTimeMillis(), "yyyyMMddHH");
            fileName += ".log";

            // On the first call, or when the hour has changed, buffered lines that were not yet
            // flushed are dropped with the old list.
            if (TextUtils.isEmpty(logFileName) || !fileName.equals(logFileName)) {
                logBuffer = new ArrayList<>(MAX_BUFF_COUNT);
                logFileName = fileName;
            }

            // Config loading and uploader setup run once per start/stop cycle, because stop resets
            // initialized and the next start reloads.
            if (!initialized) {
                LogConfig logConfig = CommonUtils.loadLogConfig(context, isDriver);
                if (logConfig == null) {
                    // A missing config falls back to a default LogConfig, so setup still proceeds.
                    logConfig = new LogConfig();
                }
                uploadEnabled = logConfig.isAble();
                // Null when the filter is empty, and that null is passed straight to the uploader.
                List<String> accountIds = parseTags(logConfig.getFilter());

                LogUploader.getInstance(CommonUtils.getModuleName()).init(context, logConfig.getLogLevel(), logConfig.getUploadInterval(),
                        logConfig.getMaxCacheCount(), logConfig.getMaxFileSize(), accountIds);

                // This call comes before initialized is set, which is fine because debug does not
                // check that flag.
                debug(onlineEnvTag, isDriver);
                initialized = true;
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从&分隔的字符串，解析出多个tag
     *
     * @param tagString &分隔的字符串
     * @return 返回日志标签集合
     */
    private static List<String> parseTags(String tagString) {
        // Returns null rather than an empty list for empty input. For example "a&b" gives [a, b],
        // "a&&b" gives [a, "", b], and "a&" gives [a] because split drops trailing empty strings.
        List<String> tagList = null;

        if (!TextUtils.isEmpty(tagString)) {
            tagList = new ArrayList<>();
            String[] strings = tagString.split("&");
            for (String tag : strings) {
                tagList.add(tag);
            }
        }

        return tagList;
    }

    /**
     * 在初始化完毕后，通过调用此方法来改变客户端日志配置。
     */
    public static void update(Context context, LogConfig logConfig, boolean isDriver) {
        try {

            // If update arrives before start, the uploader is initialized with only the context
            // and then configured by updateConfig below.
            if (!initialized) {
                LogUploader.getInstance(CommonUtils.getModuleName()).init(context);
                initialized = true;
            }

            if (TxLogger.verbose) {
                StringBuilder sb = new StringBuilder();
                sb.append("更新日志参数");
                if (TxLogger.printStackTraces) {
                    // The full config text is appended only when printStackTraces is also on.
                    sb.append("，参数值：").append(logConfig.toString());
                }
                debug(sb.toString(), isDriver);
            }

            uploadEnabled = logConfig.isAble();
            List<String> accountIds = parseTags(logConfig.getFilter());

            LogUploader.getInstance(CommonUtils.getModuleName()).updateConfig(logConfig.getLogLevel(), logConfig.getUploadInterval(),
                    logConfig.getMaxCacheCount(), logConfig.getMaxFileSize(), accountIds);

            // Runs after updateConfig; initialized is true by this point, so the switch is always
            // forwarded.
            TxLogger.setUploadEnabled(logConfig.isAble());
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置日志上传开关，仅在初始化后生效
     */
    private static void setUploadEnabled(boolean enabled) {
        // Does nothing before initialization.
        if (initialized) {
            LogUploader.getInstance(CommonUtils.getModuleName()).setUploadEnabled(enabled);
        }
    }

    public static void stop() {
        try {

            // A second stop, or a stop without start, does nothing.
            if (initialized) {
                LogUploader.getInstance(CommonUtils.getModuleName()).stop();
                // After stopping, the uploader's switch is set back to on when uploads are
                // enabled; otherwise its cache is cleared so queued entries are discarded.
                if (uploadEnabled) {
                    setUploadEnabled(true);
                } else {
                    LogUploader.getInstance(CommonUtils.getModuleName()).clearCache();
                }
                // Reset so that the next start reloads the config and reinitializes the uploader.
                initialized = false;

                if (fileOutput) {
                    synchronized (bufferLock) {
                        // Flushes whatever remains, even fewer than MAX_BUFF_COUNT lines.
                        if (logBuffer != null && logBuffer.size() > 0) {
                            // hand a copy to the writer so later appends don't race with it
                            ArrayList<String> logs = new ArrayList<String>(logBuffer);
                            flushAsync(logs);
                            logBuffer.clear();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local buffer is the only output, and only when fileOutput is set. isDriver is optional;
     * when omitted, the line is tagged "[]".
     */
    public static synchronized void debug(String content, boolean... isDriver) {
        if (verbose || printStackTraces) {
            try {
                // Level 1 gives the "[D]" prefix.
                content = formatLine(1, content, isDriver);

                if (fileOutput) {
                    appendToBuffer(content, null);
                }
            } catch (Throwable e) {
                if (TxLogger.printStackTraces) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Level 2 ("[I]"). The JSON-wrapped line is queued as a normal packet, and the local copy gets
     * an orderId suffix when orderId is present.
     */
    public static synchronized void info(boolean isDriver,String orderId, String content) {
        try {
            if (initialized) {
                content = formatLine(2, content, isDriver);
                LogUploader.getInstance(CommonUtils.getModuleName()).add(LogPacket.createNormal(orderId, content));

                if (fileOutput) {
                    appendToBuffer(content, orderId);
                }
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Level 3 ("[W]"), but still queued as a normal packet, not an error packet.
     */
    public static synchronized void warn(boolean isDriver,String orderId, String content) {
        try {
            if (initialized) {
                content = formatLine(3, content, isDriver);
                LogUploader.getInstance(CommonUtils.getModuleName()).add(LogPacket.createNormal(orderId, content));

                if (fileOutput) {
                    appendToBuffer(content, orderId);
                }
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Level 4 ("[E]"), queued through createError.
     */
    public static synchronized void error(boolean isDriver,String orderId, String content) {
        try {
            if (initialized) {
                content = formatLine(4, content, isDriver);
                LogUploader.getInstance(CommonUtils.getModuleName()).add(LogPacket.createError(orderId, content));

                if (fileOutput) {
                    appendToBuffer(content, orderId);
                }
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds "des", or "methodName 异常!" when des is empty, then appends the throwable's message
     * when a throwable is given.
     */
    public static synchronized void exception(boolean isDriver, String orderId, String className, String methodName,
                                              String des, Throwable throwable) {
        try {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(des)) {
                sb.append(des);
            } else {
                sb.append(methodName).append(" 异常!");
            }

            if (throwable != null) {
                sb.append(" exception:").append(throwable.getMessage());
                // Reporting happens even when the logger is not initialized; only the upload and
                // the local copy depend on initialized.
                ErrorReporter.report(throwable, className, methodName);
            }

            if (initialized) {
                String content = formatLine(4, sb.toString(), isDriver);
                LogUploader.getInstance(CommonUtils.getModuleName()).add(LogPacket.createError(orderId, content));

                if (fileOutput) {
                    appendToBuffer(content, orderId);
                }

                // The stack trace is printed only when initialized, printStackOnError is set and a
                // throwable exists.
                if (printStackOnError && throwable != null) {
                    throwable.printStackTrace();
                }
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入网络请求失败的错误日志。
     *
     * @param isDriver    是否为司机端
     * @param url         请求的api接口
     * @param msg         请求失败提示消息
     * @param code        请求失败返回的错误码
     * @param requestInfo 请求的 gsid / csid 信息
     */
    public static synchronized void requestFailed(boolean isDriver, String url, String msg, String code,
                                                  RequestInfo requestInfo) {
        try {
            if (initialized) {
                StringBuilder sb = new StringBuilder();
                // Builds the prefix by hand instead of through formatLine, so it can add url, msg,
                // code and request ids before wrapping.
                sb.append(levelPrefix(4));

                if (isDriver) {
                    sb.append("[driver]");
                } else {
                    sb.append("[passenger]");
                }

                // Example: isDriver true, url "/x", msg "timeout", code "500" and no requestInfo
                // give "[E][driver]/x 请求失败！#timeout#网络错误码: 500".
                sb.append(url).append(" 请求失败！#");

                if (!TextUtils.isEmpty(msg)) {
                    sb.append(msg);
                }

                if (!TextUtils.isEmpty(code)) {
                    sb.append("#网络错误码: ").append(code);
                }

                if (requestInfo != null) {
                    if (!TextUtils.isEmpty(requestInfo.gsid)) {
                        sb.append("#gsid: ").append(requestInfo.gsid);
                    }

                    if (!TextUtils.isEmpty(requestInfo.csid)) {
                        sb.append("#csid: ").append(requestInfo.csid);
                    }
                }

                String content = sb.toString();

                try {
                    JSONObject object = new JSONObject();
                    // The uploaded form is wrapped as {"content": ...}; if wrapping fails, the
                    // plain text is uploaded instead.
                    object.put("content", sb.toString());
                    content = object.toString();
                } catch (Throwable throwable) {
                    if (TxLogger.printStackTraces) {
                        throwable.printStackTrace();
                    }
                }

                // Queued with an empty order id because the request has none.
                LogUploader.getInstance(CommonUtils.getModuleName()).add(LogPacket.createError("", content));

                if (fileOutput) {
                    // The local copy is the unwrapped text, unlike the other levels, which buffer
                    // the JSON form.
                    appendToBuffer(sb.toString(), null);
                }
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any level outside 1–4 yields an empty prefix.
     */
    private static String levelPrefix(int level) {
        String levelPrefix = "";
        switch (level) {
            case 1:
                levelPrefix = "[D]";
                break;
            case 2:
                levelPrefix = "[I]";
                break;
            case 3:
                levelPrefix = "[W]";
                break;
            case 4:
                levelPrefix = "[E]";
                break;
        }

        return levelPrefix;
    }

    /**
     * Example: formatLine(2, "hi", true) builds "[I][driver]hi" and returns
     * {"content":"[I][driver]hi"}; with no isDriver argument the tag is "[]".
     */
    private static String formatLine(int level, String content, boolean... isDriver) {
        StringBuilder sb = new StringBuilder();

        sb.append(levelPrefix(level));

        if (null != isDriver && isDriver.length > 0) {
            if (isDriver[0]) {
                sb.append("[driver]");
            } else {
                sb.append("[passenger]");
            }
        } else {
            sb.append("[]");
        }

        sb.append(content);

        String ret;
        try {
            JSONObject object = new JSONObject();
            object.put("content", sb.toString());

            ret = object.toString();
        } catch (Throwable throwable) {
            // If JSON wrapping throws, the unwrapped text is returned so the line is not lost.
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Produces "<yyyy-MM-dd HH:mm:ss.SSS> content [orderId:X]", with the suffix only when orderId
     * is non-empty.
     */
    private static void appendToBuffer(String content, String orderId) {
        synchronized (bufferLock) {
            String currentTime = CommonUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS");
            StringBuilder sb = new StringBuilder();
            sb.append(currentTime).append(" ");
            sb.append(content);

            if (!TextUtils.isEmpty(orderId)) {
                sb.append(" [orderId:").append(orderId).append("]");
            }

            logBuffer.add(sb.toString());
            // On the 50th line, the entries are copied into a separate list for the writer thread
            // and the buffer starts over.
            if (logBuffer.size() >= MAX_BUFF_COUNT) {
                ArrayList<String> logs = new ArrayList<String>(MAX_BUFF_COUNT);
                logs.addAll(logBuffer);

                flushAsync(logs);

                logBuffer.clear();
                logBuffer = new ArrayList<String>(MAX_BUFF_COUNT);
            }
        }
    }

    /**
     * Writing runs on a ThreadPool thread so callers, which hold the class lock and bufferLock, do
     * not block on file I/O.
     */
    private static void flushAsync(final ArrayList<String> logs) {
        try {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        StringBuilder sb = new StringBuilder();

                        for (String line : logs) {
                            // Each line ends with CRLF.
                            sb.append(line).append("\r\n");
                        }
                        // Clears the list it was given, so callers always pass a copy rather than
                        // logBuffer itself.
                        logs.clear();
                        String content = sb.toString();
                        String fileDir = null;

                        // When the log location is not writable, the batch is dropped.
                        if (CommonUtils.isLogFileWritable()) {
                            // logFileName is read when the task runs, not when the batch was
                            // queued.
                            String fileName = "sctx_info_log_" + logFileName;
                            sb.delete(0, sb.length());

                            sb.append(CommonUtils.getLogFileDir()).append(fileName);
                            fileDir = sb.toString();

                            File file = new File(fileDir);
                            File dir = file.getParentFile();

                            // Creates missing parent directories; if they cannot be created, the
                            // batch is dropped.
                            if (dir.exists() || dir.mkdirs()) {

                                DataOutputStream dos = null;
                                FileOutputStream fos = null;
                                try {
                                    sb.delete(0, sb.length());

                                    if (file.exists() || file.createNewFile()) {
                                        String text;

                                        sb.append(content);
                                        text = sb.toString();

                                        // Append mode, so successive batches within the same hour
                                        // accumulate in one file.
                                        fos = new FileOutputStream(fileDir, true);
                                        dos = new DataOutputStream(fos);
                                        dos.write(text.getBytes("UTF-8"));
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                } finally {
                                    // Each stream is flushed and closed separately, and a failure
                                    // on one does not stop the other from closing.
                                    if (dos != null) {
                                        try {
                                            dos.flush();
                                            dos.close();
                                        } catch (Throwable e) {
                                            if (TxLogger.printStackTraces) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    if (fos != null) {
                                        try {
                                            fos.flush();
                                            fos.close();
                                        } catch (Throwable e) {
                                            if (TxLogger.printStackTraces) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                sb.delete(0, sb.length());
                            }
                        }

                    } catch (Throwable e) {
                        // Any other failure in the task is swallowed, so one bad batch does not
                        // affect later writes.
                        if (TxLogger.printStackTraces) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }
}
