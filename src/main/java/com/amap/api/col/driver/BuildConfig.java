package com.amap.api.col.driver;

/**
 * Build switches of the SDK. Every server address comes from a system property
 * ("sctx.server", "sctx.ws") that points at this machine by default.
 */
public final class BuildConfig {
    private static final String SERVER = withSlash(System.getProperty("sctx.server", "http://127.0.0.1:18760/"));

    public static final boolean debugMode = true;
    public static final boolean useTsApi = true;
    public static final boolean isTestEnv = true;
    public static final String tsApiUrl = SERVER;
    public static final String testPushUrl = SERVER + "v1/push/kpalive";
    public static final String testPushServer = SERVER;
    public static final String testPushName = "amap_tsapi_sctx";
    public static final String debugWebSocketUrl = System.getProperty("sctx.ws",
            "ws://127.0.0.1:18761/ws/openapi/driver/sdk");
    public static final String testKey = System.getProperty("sctx.testKey", "");
    public static final String userAgent = "AMAP_SDK_Android_SCTX_3.9.2.21";

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
