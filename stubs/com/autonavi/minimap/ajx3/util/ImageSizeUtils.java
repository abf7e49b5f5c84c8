/* Stand-in for the AJX3 JavaScript engine's choice of image variants: "a.png" may come as "a@1x.png",
   "a@2x.png" and "a@3x.png"; the variant nearest the display density that exists is used. */
package com.autonavi.minimap.ajx3.util;

import android.content.Context;

import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;

import java.io.File;

public class ImageSizeUtils {

    /** path with the size name put before its extension ("" leaves it as it is). */
    public static String getImagePathBySize(String path, String sizeName) {
        if (path == null || sizeName == null || sizeName.isEmpty()) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(0, dot) + sizeName + path.substring(dot) : path + sizeName;
    }

    /** The best size name whose file exists on disk, "" when none does. */
    public static String getSizeNameInFile(Context context, String path) {
        for (String size : candidates(context)) {
            if (new File(getImagePathBySize(path, size)).isFile()) {
                return size;
            }
        }
        return "";
    }

    /** The best size name whose file is in the bundle at the given patch level, "" when none is. */
    public static String getSizeNameFromAjxFile(Context context, String path, int patchIndex) {
        for (String size : candidates(context)) {
            if (AjxFileInfo.getFileDataByPath(getImagePathBySize(path, size), patchIndex) != null) {
                return size;
            }
        }
        return "";
    }

    private static String[] candidates(Context context) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : DimensionUtils.density();
        if (density >= 2.5f) {
            return new String[] {"@3x", "@2x", "@1x"};
        }
        if (density >= 1.5f) {
            return new String[] {"@2x", "@3x", "@1x"};
        }
        return new String[] {"@1x", "@2x", "@3x"};
    }
}
