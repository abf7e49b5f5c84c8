/* Stand-in for the AJX3 JavaScript engine's file helpers: where the engine keeps its files. */
package com.autonavi.minimap.ajx3.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** The app's external files folder, or its internal files folder when there is no external storage. */
    public static File getExternalFilesDir(Context context) {
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null && context != null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    public static String getAbsolutePath(File dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }
}
