package com.amap.api.col.driver;

/** Settings the host app may override: its own key and the user agent of plain requests. */
public final class SdkSettings {
    /**
     * Null until the host app sets it. It is static, so one value is shared by the whole process.
     */
    public static String customKey = null;
    public static String userAgent = BuildConfig.userAgent;
}
