package com.autonavi.minimap.ddshare;

/**
 * Holds the handler that the share entry activity forwards its intents to.
 */
public class DDShareActivityUtil {
    /**
     * Null until the app registers a handler; callers must check.
     */
    private static IDDShareActivityUtil sImpl;

    public static void setIDDShareActivityUtil(IDDShareActivityUtil impl) {
        sImpl = impl;
    }

    public static IDDShareActivityUtil getIDDShareActivityUtil() {
        return sImpl;
    }
}
