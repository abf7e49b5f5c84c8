package com.autonavi.foundation.utils;

/**
 * Where the app's own AJX pages live, and whether the map runs inside a host app as an SDK.
 */
public class LocalRes {
    /** The background service script started once the bundles are ready. */
    public static final String AJX_SERVICE_PATH = "path://ajx_bundle_driver_resource/src/service/AppService.js";
    /** The first page shown for package type 0. */
    public static final String AJX_HOME_PAGE = "path://ajx_bundle_driver_resource/src/home/Home.page.js";
    /** Set by the application from its isSdk() answer. */
    public static boolean isSDK = false;
}
