/*
 * Two independent static debug flags, each behind its own setter and getter. Both read false until
 * their setDebug is called, and setting one leaves the other unchanged.
 */
package com.autonavi.amap;

/**
 * Build-wide debug switches, set once at application class load.
 */
public class AMapBuildConfig {

    public static class BuildConfig {
        private static boolean sDebug;

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }

        public static boolean isDebug() {
            return sDebug;
        }
    }

    public static class DebugConstant {
        private static boolean sDebug;

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }

        public static boolean isDebug() {
            return sDebug;
        }
    }
}
