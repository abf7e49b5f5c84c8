/*
 * Zips log files, uploads them, and decodes a binary log format into readable text. A lazily
 * created shared instance holds the Android Context that the file-location steps need. addFile
 * gives each file to a new background thread, which zips it beside the original, deletes the
 * original, hashes the zip, keeps a copy under the app's files directory and starts an upload
 * thread. uploadLogSync instead sends an existing file through HttpService and reports the outcome
 * through a Callback. setContext must run before any step that resolves the app files directory,
 * or that step fails on a null context.
 */
package com.autonavi.foundation.log.util;

import android.content.Context;

import android.webkit.MimeTypeMap;

import com.autonavi.business.map.basemap.config.AppInitConfig;
import com.autonavi.common.Callback;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.request.FileUploadRequest;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.ByteResponse;
import com.autonavi.core.network.inter.response.ResponseCallback;
import com.autonavi.core.network.inter.response.ResponseException;
import com.autonavi.utils.encrypt.HexUtil;
import com.autonavi.utils.encrypt.MD5Util;
import com.autonavi.utils.io.IOUtil;
import com.autonavi.utils.os.ThreadExecutor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {
    private static final String TAG = "LogUtil";
    private static LogUtil instance = null;
    private Context context = null;
    /**
     * These fields keep only the thread and task from the most recent addFile call; earlier
     * threads keep running untracked.
     */
    private Thread zipThread;
    private ZipRunnable zipRunnable;

    /**
     * Carries one file and message type from addFile into compress on a worker thread; setInfo
     * must be called before the thread starts.
     */
    class ZipRunnable implements Runnable {
        File f;
        int msgType;

        ZipRunnable() {
        }

        public void run() {
            LogUtil.this.compress(this.f, this.msgType);
        }

        public void setInfo(File f, int msgType) {
            this.f = f;
            this.msgType = msgType;
        }
    }

    private LogUtil() {
    }

    /**
     * Starts a fresh thread on every call, so two calls zip and upload in parallel, each under its
     * own random zip name; the lock only serialises replacing the two fields.
     */
    public synchronized void addFile(File logFile, int handleMsgType) {
        this.zipRunnable = new ZipRunnable();
        this.zipRunnable.setInfo(logFile, handleMsgType);
        this.zipThread = new Thread(this.zipRunnable);
        this.zipThread.start();
    }

    /**
     * Lazily creates the single instance; the method lock and the inner block both use the class
     * monitor, so only one instance is ever built.
     */
    public static synchronized LogUtil getInstance() {
        LogUtil logUtil;
        synchronized (LogUtil.class) {
            if (instance == null) {
                instance = new LogUtil();
            }
            logUtil = instance;
        }
        return logUtil;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void compress(File logFile, int handleMsgType) {
        if (logFile != null) {
            // A random UUID name in the log's own directory keeps parallel compressions from
            // overwriting each other, e.g. /logs/a.txt becomes /logs/<uuid>.zip.
            File zipFile = new File((logFile.getParent() + "/") + UUID.randomUUID().toString() + ".zip");
            try {
                fileZip(zipFile, logFile, this.context);
                logFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not zipping threw, since the catch only prints the trace.
            uploadLog(zipFile, getMD5(zipFile), handleMsgType);
        }
    }

    public String getMD5(File f) {
        String md5 = MD5Util.getFileMD5(f, null, true);
        // Upper-cases the hex digest using the default locale; a null digest is passed through
        // unchanged.
        return md5 != null ? md5.toUpperCase(Locale.getDefault()) : md5;
    }

    private void uploadLog(File logFile, String md5, int handleMsgType) {
        // Overwrites jyj/copy.zip in the app files directory on each upload, so it holds only the
        // latest zip; the copy finishes before the upload thread starts.
        copy(logFile, getAppLogFile("copy.zip"));
        new UploadLogThread(this.context, logFile, md5, handleMsgType).start();
    }

    /**
     * Creates the jyj directory on demand and needs a non-null context.
     */
    private File getAppLogFile(String name) {
        File dir = new File(this.context.getFilesDir(), "jyj");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /**
     * Copies in 1 KB chunks until read returns -1; on an error the trace is printed and f2 may be
     * left partly written, and both streams are closed in finally.
     */
    public void copy(File f1, File f2) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(f1);
            fos = new FileOutputStream(f2);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = fis.read(buffer);
                if (len == -1) {
                    break;
                }
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(fis);
            IOUtil.closeQuietly(fos);
        }
    }

    /**
     * Synchronous variant of the zip step: it returns the new zip and deletes the source on
     * success, or returns null and keeps the source when logFile is null or zipping throws.
     */
    public File compressFile(File logFile) {
        if (logFile == null) {
            return null;
        }
        File zipFile = new File((logFile.getParent() + "/") + UUID.randomUUID().toString() + ".zip");
        try {
            fileZip(zipFile, logFile, this.context);
            logFile.delete();
            return zipFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void uploadLogSync(final File logFile, int handleMsgType, Callback<Integer> callback) {
        // Files of 0 or 1 byte are neither uploaded nor deleted.
        if (logFile.exists() && logFile.length() > 1) {
            // When logging is local, only message type 4 is uploaded; any other type drops the
            // file at the delete below.
            if (!isLocalLog() || handleMsgType == 4) {
                byte[] header = null;
                try {
                    InputStream in = new FileInputStream(logFile);
                    // The first 50 bytes are hex-encoded into the request URL. The array is always
                    // 50 long, so a shorter file leaves trailing zero bytes in the hex string. If
                    // opening fails before the array is created, header stays null and the string
                    // is empty.
                    header = new byte[50];
                    in.read(header);
                    in.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                String headerStr = header != null ? HexUtil.toHex(header) : "";
                String url = new UploadLogRequestor(handleMsgType, headerStr).getURL();
                FileUploadRequest request = new FileUploadRequest();
                request.setUrl(url);
                request.setFile(logFile);
                request.setContentType(LogUtil.getMimeType(logFile.getName()));
                final Callback<Integer> callback2 = callback;
                // HttpService calls back later, so this method returns before the upload finishes.
                HttpService.getInstance().send(request, new ResponseCallback<ByteResponse>() {
                    public void onSuccess(ByteResponse response) {
                        try {
                            String jsonStr = new String(response.getResult(), "UTF-8");
                            JSONObject jsonObject = new JSONObject(jsonStr.trim());
                            // The callback receives 200 only when result is true and code is 1;
                            // other well-formed replies produce no callback call.
                            if (jsonObject.getBoolean("result")) {
                                switch (jsonObject.getInt("code")) {
                                    case 1:
                                        if (callback2 != null) {
                                            callback2.callback(Integer.valueOf(200));
                                        }
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks the result or code
                            // keys, reports error with true.
                            if (callback2 != null) {
                                callback2.error(e, true);
                            }
                        } catch (UnsupportedEncodingException e2) {
                            if (callback2 != null) {
                                callback2.error(e2, true);
                            }
                        }
                        // Deletion is posted after every successful HTTP response, even one that
                        // failed to parse; on the failure path below the file is kept.
                        ThreadExecutor.post(new Runnable() {
                            public void run() {
                                logFile.delete();
                            }
                        });
                    }

                    public void onFailure(HttpRequest request, ResponseException e) {
                        // Network failures report error with false and do not delete the file.
                        if (callback2 != null) {
                            callback2.error(e, false);
                        }
                    }
                });
                return;
            }
            logFile.delete();
        }
    }

    private static String getMimeType(String filename) {
        // Takes the text after the last dot, e.g. log.tar.gz gives gz. MimeTypeMap may return null
        // for an unknown extension, while a name with no dot gets the generic binary type.
        int dotPos = filename.lastIndexOf(".");
        if (dotPos != -1) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(dotPos + 1));
        }
        return "application/octet-stream";
    }

    private boolean isLocalLog() {
        // Logging counts as local when the config value is "1" or empty; any other value,
        // including null, means remote.
        String localLog = AppInitConfig.getInstance().getLogLocal("");
        if ("1".equals(localLog) || "".equals(localLog)) {
            return true;
        }
        return false;
    }

    /**
     * Decodes a binary log into labelled text in jyj/copy.decoded. The input holds a length byte
     * and IMEI bytes, then a length byte and version bytes, then records until index reaches the
     * file length minus 1.
     */
    public void readLogFromFile(File f1) {
        FileOutputStream fos = null;
        DataInputStream raf = null;
        try {
            // Opens the file by name in the app's private files directory, while the loop bound
            // uses f1.length(), so f1 should point at that same file.
            raf = new DataInputStream(this.context.openFileInput(f1.getName()));
            File f2 = getAppLogFile("copy.decoded");
            long index = 0;
            fos = new FileOutputStream(f2);
            byte imeiLength = raf.readByte();
            fos.write("imei len:".getBytes());
            // write(int) emits the length as one raw byte rather than as digits, unlike the record
            // fields below.
            fos.write(imeiLength);
            byte[] imei = new byte[imeiLength];
            raf.read(imei, 0, imei.length);
            fos.write("imei:".getBytes());
            fos.write(imei);
            byte vLength = raf.readByte();
            fos.write("v len:".getBytes());
            fos.write(vLength);
            byte[] v = new byte[vLength];
            raf.read(v, 0, v.length);
            fos.write("version:".getBytes());
            fos.write(v);
            // Header size is both length bytes plus both payloads, e.g. a 15-byte IMEI and a
            // 5-byte version give 1 + 15 + 1 + 5 = 22.
            index = imeiLength + 1 + 1 + vLength;
            while (index < f1.length() - 1) {
                int source = raf.readInt();
                index += 4;
                fos.write("source:".getBytes());
                fos.write(String.valueOf(source).getBytes());
                int service = raf.readInt();
                fos.write("service:".getBytes());
                fos.write(String.valueOf(service).getBytes());
                int page = raf.readInt();
                fos.write("page:".getBytes());
                fos.write(String.valueOf(page).getBytes());
                int button = raf.readInt();
                fos.write("button:".getBytes());
                fos.write(String.valueOf(button).getBytes());
                byte action = raf.readByte();
                fos.write("action:".getBytes());
                fos.write(String.valueOf(action).getBytes());
                int time = raf.readInt();
                fos.write("time:".getBytes());
                fos.write(String.valueOf(time).getBytes());
                long session = raf.readLong();
                fos.write("session:".getBytes());
                fos.write(String.valueOf(session).getBytes());
                int x = raf.readInt();
                int y = raf.readInt();
                fos.write("X:".getBytes());
                fos.write(String.valueOf(x).getBytes());
                fos.write("Y:".getBytes());
                fos.write(String.valueOf(y).getBytes());
                short len = raf.readShort();
                // Adds the fixed part of a record: four ints, a byte, an int, a long, two ints and
                // a short, 39 bytes counting the 4 added above.
                index = index + 4 + 4 + 4 + 1 + 4 + 8 + 8 + 2;
                fos.write("para len:".getBytes());
                fos.write(String.valueOf(len).getBytes());
                byte[] paras = new byte[len];
                raf.read(paras, 0, paras.length);
                // parameter bytes are stored shifted up by 16
                for (int i = 0; i < paras.length; i++) {
                    paras[i] = (byte) (paras[i] - 16);
                }
                String str = new String(paras, "utf-8");
                // Once shifted back, the parameters are URL-encoded UTF-8, so decoding takes two
                // steps: bytes to string, then percent escapes.
                str = URLDecoder.decode(str, "utf-8");
                fos.write("para:".getBytes());
                fos.write("\n".getBytes());
                fos.write(str.getBytes("utf-8"));
                fos.write("\n".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(raf);
            IOUtil.closeQuietly(fos);
        }
    }

    public static void printStackTrace(String msg) {
        StringBuilder stringBuilder = new StringBuilder();
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement ste : stack) {
            stringBuilder.append(ste.toString());
        }
    }

    /**
     * f1 is the zip target and f2 the source, at their own paths; nothing is written when f2 is
     * not a regular file.
     */
    public static void fileZip(File f1, File f2, Context context) throws Exception {
        // Writes a single zip entry named after the source file, streamed in 2 KB chunks.
        if (f2.isFile()) {
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(f1));
            zipOut.putNextEntry(new ZipEntry(f2.getName()));
            FileInputStream fis = new FileInputStream(f2);
            byte[] buffer = new byte[2048];
            while (true) {
                int len = fis.read(buffer);
                if (len != -1) {
                    zipOut.write(buffer, 0, len);
                } else {
                    fis.close();
                    zipOut.close();
                    return;
                }
            }
        }
    }
}
