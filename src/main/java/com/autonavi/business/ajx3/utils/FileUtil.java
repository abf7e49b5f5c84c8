package com.autonavi.business.ajx3.utils;

/**
 * File helpers of the ajx bundle code; reading is the same as AjxFileUtils.readData.
 */
public class FileUtil {
    /** The whole file as UTF-8 text, "" when it is missing or unreadable. */
    public static String readData(String path) {
        // All reading rules, including the "" result, come from AjxFileUtils.readData.
        return AjxFileUtils.readData(path);
    }
}
