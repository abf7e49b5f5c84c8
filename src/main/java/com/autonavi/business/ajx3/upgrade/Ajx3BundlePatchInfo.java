package com.autonavi.business.ajx3.upgrade;

import org.json.JSONObject;

/**
 * One entry of the update answer: a bundle file to fetch (a patch, or with packageMode FULL a
 * whole bundle), or, without url, only a new check interval for the bundle.
 */
public class Ajx3BundlePatchInfo {
    public static final int PATCH = 0;
    public static final int FULL = 1;
    /** Marks "no interval sent"; the upgrade manager then keeps the stored one. */
    public static final long NO_INTERVAL = -10000;

    public String bundleName;
    public String version;
    public String ajxFileName;
    public int packageMode;
    public String mEnv;
    public long mCheckInterval = NO_INTERVAL;
    String url;
    String md5;
    long size;

    static Ajx3BundlePatchInfo parse(JSONObject object) {
        Ajx3BundlePatchInfo info = new Ajx3BundlePatchInfo();
        info.bundleName = object.optString("name");
        info.version = object.optString("version");
        // A missing packageMode is read as PATCH.
        info.packageMode = object.optInt("packageMode", PATCH);
        info.mEnv = object.optString("env", "all");
        info.mCheckInterval = object.optLong(Ajx3UpgradeManager.CHECK_INTERVAL, NO_INTERVAL);
        // A missing url reads as "", which makes this an interval-only entry.
        info.url = object.optString("url");
        info.md5 = object.optString("md5");
        // A missing size reads as 0, so progress then uses the server's length.
        info.size = object.optLong("size");
        // Without "fileName", bundle "home" at version "1.2.3" gives "home_1.2.3.ajx".
        info.ajxFileName = object.optString("fileName", info.bundleName + "_" + info.version + ".ajx");
        return info;
    }
}
