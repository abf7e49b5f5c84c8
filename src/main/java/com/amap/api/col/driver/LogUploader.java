/*
 * Keeps one uploader per module name in a static map, each caching LogPackets in arrival order up
 * to maxCacheCount. add filters and caches a packet, then flushes once uploading is on and
 * interval ms have passed since the last upload; setUploadEnabled(true) flushes at once. A flush
 * packs the cache into a JSON array, empties the cache and posts the batch on the ThreadPool via
 * LogUploadRequest. init has to run first, because flush does nothing without a context.
 */
package com.amap.api.col.driver;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches log packets of one module and posts them to the SDK's log endpoint when uploading is
 * on and the interval has passed or the cache is full. Errors are always kept; normal lines only
 * for the configured tags (all when none are set).
 */
public final class LogUploader {
    private static final Map<String, LogUploader> INSTANCES = new HashMap<String, LogUploader>();

    private final String module;
    private Context context;
    private int logLevel = 2;
    private long interval = 60000;
    private int maxCacheCount = 200;
    private int maxFileSize = 512 * 1024;
    private List<String> tags;
    private boolean uploadEnabled;
    private long lastUpload;
    private final List<LogPacket> cache = new ArrayList<LogPacket>();

    private LogUploader(String module) {
        this.module = module;
    }

    /**
     * The same module name always returns the same object, whichever thread asks.
     */
    public static synchronized LogUploader getInstance(String module) {
        LogUploader uploader = INSTANCES.get(module);
        if (uploader == null) {
            uploader = new LogUploader(module);
            INSTANCES.put(module, uploader);
        }
        return uploader;
    }

    public synchronized void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
        // Resetting the clock here puts the first timed flush at least interval ms after init.
        this.lastUpload = System.currentTimeMillis();
    }

    public synchronized void init(Context context, int logLevel, long interval, int maxCacheCount,
                                  int maxFileSize, List<String> tags) {
        init(context);
        updateConfig(logLevel, interval, maxCacheCount, maxFileSize, tags);
    }

    public synchronized void updateConfig(int logLevel, long interval, int maxCacheCount,
                                          int maxFileSize, List<String> tags) {
        this.logLevel = logLevel;
        this.interval = interval;
        this.maxCacheCount = maxCacheCount;
        this.maxFileSize = maxFileSize;
        this.tags = tags;
    }

    public synchronized void setUploadEnabled(boolean enabled) {
        this.uploadEnabled = enabled;
        if (enabled) {
            flush();
        }
    }

    public synchronized void stop() {
        uploadEnabled = false;
    }

    public synchronized void clearCache() {
        cache.clear();
    }

    public synchronized void add(LogPacket packet) {
        // Error packets are always kept; normal ones pass when tags is null or holds the packet's
        // orderId, so an empty list keeps no normal lines.
        if (packet == null || (!packet.error && tags != null && !tags.contains(packet.orderId))) {
            return;
        }
        // When full, the oldest packet goes: with maxCacheCount 200, adding the 201st drops the
        // first.
        if (cache.size() >= maxCacheCount) {
            cache.remove(0);
        }
        cache.add(packet);
        // With an interval of 0, as a forced-upload config gives, every accepted packet triggers a
        // flush.
        if (uploadEnabled && System.currentTimeMillis() - lastUpload >= interval) {
            flush();
        }
    }

    private void flush() {
        if (cache.isEmpty() || context == null) {
            return;
        }
        final JSONArray logs = new JSONArray();
        int size = 0;
        // Sizes are summed in characters; with the 512 K limit, if the lines so far total 500000
        // and the next has 30000, that line and all later ones are left out of this batch.
        for (LogPacket p : cache) {
            size += p.content == null ? 0 : p.content.length();
            if (size > maxFileSize) {
                break;
            }
            try {
                logs.put(new JSONObject().put("orderId", p.orderId).put("time", p.time)
                        .put("level", p.error ? "E" : "N").put("content", p.content));
            } catch (Exception e) {
                // skip this line
            }
        }
        // The whole cache is cleared, lines left out by the size limit included, and the clock
        // restarts before the upload even runs.
        cache.clear();
        lastUpload = System.currentTimeMillis();
        // Captured as a final local so the worker uses the context as it was at flush time.
        final Context ctx = context;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new LogUploadRequest(ctx, module, logs.toString()).execute();
                } catch (Throwable e) {
                    // the batch is dropped, as a full cache would drop it
                }
            }
        });
    }

    /** POSTs one batch of log lines as JSON. */
    private static final class LogUploadRequest extends BaseNetRequest<String, String> {
        private final String module;

        LogUploadRequest(Context context, String module, String logs) {
            super(context, logs);
            this.module = module;
            // Sent as a POST whose body is the JSON batch returned by getEntityBytes.
            this.useGet = false;
        }

        @Override
        public Map<String, String> buildParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", ApiKeyProvider.getKey(context));
            params.put("module", module);
            return params;
        }

        @Override
        public byte[] getEntityBytes() {
            try {
                return data.getBytes("UTF-8");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected String parseResult(String data) {
            return data;
        }

        @Override
        protected String getPath() {
            return "v1/sctx/log/upload";
        }
    }
}
