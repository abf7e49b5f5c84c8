package com.autonavi.utils.os;

import android.content.Context;

import java.io.File;

/**
 * The app's folders.
 */
public class AppUtil {
    /** The app's internal files folder, made when missing. */
    public static File getFilesDir(Context context) {
        File dir = context.getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
