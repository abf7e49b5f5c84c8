package com.amap.api.col.driver;

/** One log line waiting for upload. */
public final class LogPacket {
    public final String orderId;
    public final String content;
    public final boolean error;
    public final long time;

    private LogPacket(String orderId, String content, boolean error) {
        // A null order id is stored as "", so a tag filter matches it only as "".
        this.orderId = orderId == null ? "" : orderId;
        this.content = content;
        this.error = error;
        // Creation time, not upload time.
        this.time = System.currentTimeMillis();
    }

    public static LogPacket createNormal(String orderId, String content) {
        return new LogPacket(orderId, content, false);
    }

    public static LogPacket createError(String orderId, String content) {
        return new LogPacket(orderId, content, true);
    }
}
