package com.autonavi.minimap.wxpay;

/**
 * Holds the handler that the pay entry activity forwards its intents to.
 */
public class WxPayEntryActivityUtil {
    /**
     * Null until the app registers an implementation, so callers of the getter must handle null.
     */
    private static IWxPayEntryActivityUtil sImpl;

    public static void setIWxPayEntryActivityUtil(IWxPayEntryActivityUtil impl) {
        sImpl = impl;
    }

    public static IWxPayEntryActivityUtil getIWxPayEntryActivityUtil() {
        return sImpl;
    }
}
