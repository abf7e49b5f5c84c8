package com.amap.api.col.driver;

import org.json.JSONObject;

/**
 * Client log settings pulled from the "17E" cloud item: able switches uploading on, filter
 * lists the account tags ("a&b") to upload for, debugWrite also uploads debug lines, mobile allows
 * uploads on a mobile network, forcedUpload uploads without waiting for the interval.
 */
public class LogConfig {
    /**
     * Everything is off by default and the filter is empty.
     */
    private boolean able = false;
    private boolean mobile = false;
    private boolean debugWrite = false;
    private boolean debugUpload = false;
    private boolean forcedUpload = false;
    private String filter = "";

    public boolean isAble() { return able; }
    public void setAble(boolean able) { this.able = able; }
    public boolean isMobile() { return mobile; }
    public void setMobile(boolean mobile) { this.mobile = mobile; }
    public boolean isDebugWrite() { return debugWrite; }
    public void setDebugWrite(boolean debugWrite) { this.debugWrite = debugWrite; }
    public boolean isDebugUpload() { return debugUpload; }
    public void setDebugUpload(boolean debugUpload) { this.debugUpload = debugUpload; }
    public boolean isForcedUpload() { return forcedUpload; }
    public void setForcedUpload(boolean forcedUpload) { this.forcedUpload = forcedUpload; }
    /**
     * Null is stored as "".
     */
    public void setFilter(String filter) { this.filter = filter == null ? "" : filter; }

    public String getFilter() {
        return filter;
    }

    /** 1 uploads debug lines and up, 2 info lines and up. */
    public int getLogLevel() {
        // Either debug switch lowers the level to 1.
        return debugWrite || debugUpload ? 1 : 2;
    }

    /** Milliseconds between uploads; 0 when uploads are forced out at once. */
    public long getUploadInterval() {
        // 60000 ms is one minute.
        return forcedUpload ? 0 : 60000;
    }

    public int getMaxCacheCount() {
        // At most 200 packets are cached.
        return 200;
    }

    public int getMaxFileSize() {
        // 512 * 1024 = 524288, the size cap of one upload batch.
        return 512 * 1024;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The keys must match the ones fromJson reads, including lowercase "debugwrite" and
            // "debugupload" next to "forcedUpload".
            json.put("able", able).put("mobile", mobile).put("debugwrite", debugWrite)
                    .put("debugupload", debugUpload).put("forcedUpload", forcedUpload).put("filter", filter);
        } catch (Exception e) {
            // keep what was put
        }
        return json;
    }

    public static LogConfig fromJson(JSONObject json) {
        LogConfig config = new LogConfig();
        if (json != null) {
            // A missing key keeps the default of false.
            config.able = json.optBoolean("able", config.able);
            config.mobile = json.optBoolean("mobile", config.mobile);
            config.debugWrite = json.optBoolean("debugwrite", config.debugWrite);
            config.debugUpload = json.optBoolean("debugupload", config.debugUpload);
            config.forcedUpload = json.optBoolean("forcedUpload", config.forcedUpload);
            // A missing filter becomes "".
            config.setFilter(json.optString("filter"));
        }
        return config;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
