/*
 * Static registry through which the host app plugs optional behaviour into the page framework. The
 * setters store proxies in static fields, and every reading helper checks for null on each call,
 * so the helpers may run before any setter and a setter may replace a proxy or clear it with null
 * at any time. Without proxies, exceptions are printed to standard error, timing records and
 * resume hooks do nothing, and both screen flags read false.
 */
package com.autonavi.business.pages.nodefragment;

import com.autonavi.foundation.common.Page;

/**
 * What the host app plugs into the page framework: exception reporting, timing records, a hook
 * on every page resume and the screen settings pages must follow. Each proxy is optional.
 */
public final class Settings {

    private static ICatchExceptionUtilProxy sCatchExceptionUtilProxy;
    private static ILogUploadUtilProxy sLogUploadUtilProxy;
    private static INodeFragmentLifeCycleCallback sNodeFragmentLifeCycleCallback;
    private static IScreenSettingProxy sScreenSettingProxy;

    private Settings() {
    }

    public static void setCatchExceptionUtilProxy(ICatchExceptionUtilProxy proxy) {
        sCatchExceptionUtilProxy = proxy;
    }

    public static void setLogUploadUtilProxy(ILogUploadUtilProxy proxy) {
        sLogUploadUtilProxy = proxy;
    }

    public static void setNodeFragmentLifeCycleCallback(INodeFragmentLifeCycleCallback callback) {
        sNodeFragmentLifeCycleCallback = callback;
    }

    public static void setScreenSettingProxy(IScreenSettingProxy proxy) {
        sScreenSettingProxy = proxy;
    }

    /** Reports an exception the framework caught; printed when no proxy is set. */
    public static void printStackTrace(Throwable e) {
        // Once a proxy is set, the default printing is skipped entirely; the proxy alone decides
        // what happens to the exception.
        if (sCatchExceptionUtilProxy != null) {
            sCatchExceptionUtilProxy.normalPrintStackTrace(e);
        } else {
            e.printStackTrace();
        }
    }

    public static void recordTime(String key, String name, String action) {
        // Without a proxy the timing record is dropped, not kept for later.
        if (sLogUploadUtilProxy != null) {
            sLogUploadUtilProxy.recordTime(key, name, action);
        }
    }

    public static void onPageResume(Page page) {
        // Called for every page resume; with no callback registered it does nothing.
        if (sNodeFragmentLifeCycleCallback != null) {
            sNodeFragmentLifeCycleCallback.onResume(page);
        }
    }

    public static boolean isForcePortrait() {
        // False without a proxy, so by default pages neither force portrait nor keep the screen
        // on.
        return sScreenSettingProxy != null && sScreenSettingProxy.isForcePortrait();
    }

    public static boolean isKeepScreenOn() {
        return sScreenSettingProxy != null && sScreenSettingProxy.isKeepScreenOn();
    }

    public interface ICatchExceptionUtilProxy {
        void normalPrintStackTrace(Throwable e);
    }

    public interface ILogUploadUtilProxy {
        void recordTime(String key, String name, String action);
    }

    public interface INodeFragmentLifeCycleCallback {
        void onResume(Page fragment);
    }

    public interface IScreenSettingProxy {
        boolean isKeepScreenOn();

        boolean isForcePortrait();
    }
}
