/*
 * Exposes recording to JS under "ajx.record". Start, stop, state queries, saving and freeing of
 * slice handles go to the AmrAudioRecordManager singleton. It also turns files into binary-center
 * handles and deletes files, but only for paths whose canonical form lies inside the app's
 * internal files directory or its SD-card directory. getRecordTmpFile moves finished temp
 * recordings into a record folder on a background thread and reports the kept paths as a JSON
 * array.
 */
package com.autonavi.business.audio;

import android.text.TextUtils;

import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.utils.os.ThreadExecutor;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

/**
 * 供js调用的录音模块
 */
@AjxModule("ajx.record")
public class ModuleAudioRecorder extends AbstractModule {

    public static final String MODULE_NAME = "ajx.record";

    public ModuleAudioRecorder(IAjxContext context) {
        super(context);
    }

    /**
     * js 调用开始录制
     */
    @AjxMethod("startRecord")
    public void startRecord(String sliceTime, JsFunctionCallback jsFunctionCallback) {
        //传入分片时间秒数
        if (!TextUtils.isEmpty(sliceTime)) {
            // The value is parsed as a float and truncated, so "12.7" starts 12-second slices. An
            // empty string starts nothing, and non-numeric text makes parseFloat throw
            // NumberFormatException.
            float time = Float.parseFloat(sliceTime);
            AmrAudioRecordManager.getInstance().start((int) time, jsFunctionCallback);
        }
    }

    @AjxMethod("stopRecord")
    public void stopRecord() {
        AmrAudioRecordManager.getInstance().stop();
    }

    @AjxMethod(value = "isRecording", invokeMode = "sync")
    public boolean isRecording() {
        return AmrAudioRecordManager.getInstance().isRecording();
    }

    @AjxMethod("saveRecord")
    public void saveRecord(int handle, JsFunctionCallback jsFunctionCallback) {
        AmrAudioRecordManager.getInstance().saveBinaryToFile(handle, jsFunctionCallback);
    }

    /**
     * 通过文件path生成handle
     */
    @AjxMethod(value = "fileToHandle", invokeMode = "sync")
    public int fileToHandle(String path) {
        // Stays -1 when the path is empty, lies outside the app directories, or names no existing
        // file.
        int result = -1;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (isInAppDir(file) && file.exists()) {
                result = CAjxBLBinaryCenter.addBinaryDataS(FileUtil.readFileData(file));
            }
        }
        return result;
    }

    /**
     * 释放handle对应的二进制数据
     */
    @AjxMethod("freeData")
    public void deleteHandle(int handle) {
        AmrAudioRecordManager.getInstance().deleteBinaryByHandle(handle);
    }

    @AjxMethod("deleteFile")
    public void deleteFile(String path) {
        if (TextUtils.isEmpty(path) || !isInAppDir(new File(path))) {
            return;
        }
        deleteFileByPath(path);
    }

    /**
     * The canonical path resolves ".." segments and symbolic links before the prefix check, so a
     * path like files/../x is judged by where it really points. Any IOException counts as outside.
     */
    private static boolean isInAppDir(File file) {
        try {
            String path = file.getCanonicalPath();
            return isUnder(path, FileUtil.getFilesDir()) || isUnder(path, FileUtil.getAppSDCardFileDir());
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isUnder(String path, Object base) throws IOException {
        if (base == null) {
            return false;
        }
        String root = new File(String.valueOf(base)).getCanonicalPath();
        // The separator is appended before matching, so for root "/data/files" the sibling
        // "/data/files2/a" is rejected. The root path itself is rejected too.
        return path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }

    @AjxMethod("getRecordTmpFile")
    public void getRecordTmpFile(final JsFunctionCallback callback) {
        // Folder copying and listing run off the calling thread, and the callback is invoked from
        // that background thread.
        ThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(getFilePaths());
            }
        });

    }

    private String getFilePaths() {
        // "[]" is returned when there is no temp folder, when the record folder is empty, or when
        // any exception occurs.
        String result = "[]";
        try {
            File tempFile = new File(FileUtil.getAppSDCardFileDir() + "/temp");
            File tempPath = new File(FileUtil.getAppSDCardFileDir() + "/record");
            if (!tempFile.exists()) {
                return result;
            }
            // Temp contents are copied into record and the temp folder is then removed. The
            // listing covers the whole record folder, so files moved by earlier calls are reported
            // again.
            FileUtil.copyFolder(tempFile, tempPath);
            FileUtil.deleteFolder(tempFile);
            List<File> files = FileUtil.getFiles(tempPath.getAbsolutePath());
            if (files == null || files.isEmpty()) {
                return result;
            }
            //用来保存文件路径的
            JSONArray jsonArray = new JSONArray();
            for (File file : files) {
                // The threshold is 5120 bytes: a 5119-byte file is deleted and a 5120-byte file is
                // kept.
                if (file.length() >= 5 * 1024) {
                    jsonArray.put(file.getAbsoluteFile());
                } else {
                    deleteFileByPath(file.getAbsolutePath());//小于5K的文件直接删除不管
                }
            }
            return jsonArray.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
