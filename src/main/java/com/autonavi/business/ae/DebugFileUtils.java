package com.autonavi.business.ae;

import android.content.Context;
import android.os.Environment;

import com.autonavi.amap.app.AMapAppGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Debug helper: native libraries a developer drops into jyj/debug_libs on the external storage
 * are copied into the app's private library folder, to be loaded after a restart.
 */
public class DebugFileUtils {
    public static final String SDCARD_LIB_DIR = "jyj/debug_libs";
    public static final String APP_LIB_DIR = "debug_libs";

    /**
     * Copies every new or changed .so file. Returns a report naming the copied files, or null when
     * nothing was copied.
     */
    public static String copyLibsFromSdcardToApppkg() throws IOException {
        // listFiles returns null when the folder is missing or unreadable; that is reported as
        // nothing copied.
        File[] libs = new File(Environment.getExternalStorageDirectory(), SDCARD_LIB_DIR).listFiles();
        if (libs == null) {
            return null;
        }
        File target = AMapAppGlobal.getApplication().getDir(APP_LIB_DIR, Context.MODE_PRIVATE);
        StringBuilder report = new StringBuilder();
        for (File lib : libs) {
            if (!lib.isFile() || !lib.getName().endsWith(".so")) {
                continue;
            }
            File dest = new File(target, lib.getName());
            // Skipped when the copy has the same size and is not older. A changed file of equal
            // size is copied again only if its time is newer.
            if (dest.exists() && dest.length() == lib.length() && dest.lastModified() >= lib.lastModified()) {
                continue;
            }
            copy(lib, dest);
            report.append(lib.getName()).append('\n');
        }
        return report.length() == 0 ? null : "Copied:\n" + report;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close both streams even when copying throws. The
                // exception then reaches the caller, and dest may hold a partial file.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
