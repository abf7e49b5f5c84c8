package com.amap.api.col.driver;

/** Debug switch of the SDK, turned on with the system property "sctx.debug". */
public final class DebugConfig {
    /**
     * Read once at class load. True only for the text "true", in any case; the field can still be
     * changed at runtime.
     */
    public static boolean debug = Boolean.getBoolean("sctx.debug");
}
