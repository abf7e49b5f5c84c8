package com.autonavi.foundation.utils;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.utils.io.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's storage folders and plain file reading, writing, copying and deleting.
 */
public class FileUtil {

    /** The app's internal files folder. */
    public static File getFilesDir() {
        return AMapAppGlobal.getApplication().getFilesDir();
    }

    /** The app's folder on external storage, or the internal files folder when there is none. */
    public static String getAppSDCardFileDir() {
        File dir = AMapAppGlobal.getApplication().getExternalFilesDir(null);
        return (dir != null ? dir : getFilesDir()).getAbsolutePath();
    }

    /** The app's folder on external storage, or null when it is not available. */
    public static String getExternalStroragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** Base folder for the app's own data files (no trailing separator). */
    public static String getMapBaseStorage(Context context) {
        String external = getExternalStroragePath(context);
        // The same choice as getAppSDCardFileDir, made with the given context.
        return external != null ? external : context.getFilesDir().getAbsolutePath();
    }

    /** Whether the folder exists (or can be made) and can be written. */
    public static boolean checkPathIsCanUse(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // mkdirs runs only when the folder is missing. A plain file at the path fails both checks.
        // A folder made here stays even when it cannot be written.
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** Removes the images the face scan leaves behind. */
    public static void clearFaceScanCacheImage() {
        deleteFolder(new File(getAppSDCardFileDir(), "stface"));
    }

    public static byte[] readFileData(File file) {
        // Null for a missing path, a folder or a read error. An empty file gives an empty array.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readData(String path) {
        byte[] data = readFileData(new File(path));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static boolean writeDatasToFile(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are made first. If that fails, the open below fails and false is
        // returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // Any existing content is replaced.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    public static boolean writeTextFile(File file, String text) {
        // Always written as UTF-8.
        return writeDatasToFile(file.getAbsolutePath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies the folder's content into target, sub-folders included. */
    public static void copyFolder(File source, File target) {
        // A missing or unreadable source copies nothing and makes no target folder.
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        target.mkdirs();
        for (File child : children) {
            File dest = new File(target, child.getName());
            if (child.isDirectory()) {
                copyFolder(child, dest);
            } else {
                byte[] data = readFileData(child);
                // A file that cannot be read is skipped and the copy goes on. Failed writes are
                // ignored. A target file with the same name is overwritten.
                if (data != null) {
                    writeDatasToFile(dest.getAbsolutePath(), data);
                }
            }
        }
    }

    /** Deletes the file or the folder with everything in it. */
    public static void deleteFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first, since a folder that still has entries cannot be deleted.
        // Failures are ignored, and whatever was deleted stays deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        file.delete();
    }

    /** The plain files directly in the folder; null when it is no folder. */
    public static List<File> getFiles(String path) {
        File[] children = new File(path).listFiles();
        // A missing path or a plain file gives null. An empty folder gives an empty list.
        // Sub-folders are neither listed nor searched.
        if (children == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (File child : children) {
            if (child.isFile()) {
                files.add(child);
            }
        }
        return files;
    }
}
