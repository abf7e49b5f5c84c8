/* Stand-in for the trace SDK's settings (com.amap.api.trace): the interval between trace fixes, the debug
 * switch and the log tag. */
package com.amap.api.trace;

public class TraceConfig {
    public static boolean DEBUG = false;
    public static final String LOG_TAG = "TraceSDK";

    private long traceInterval;

    public TraceConfig(long traceInterval) {
        this.traceInterval = traceInterval;
    }

    public long getTraceInterval() {
        return traceInterval;
    }

    public void setTraceInterval(long traceInterval) {
        this.traceInterval = traceInterval;
    }
}
