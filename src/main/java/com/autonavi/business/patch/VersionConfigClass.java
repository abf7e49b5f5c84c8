package com.autonavi.business.patch;

/**
 * 业务版本信息
 */
public class VersionConfigClass {

    /**
     * VersionName
     */
    public static String mVersionName = "";

    /**
     * VersionCode
     */
    public static String mVersionCode = "";

    /**
     * AjxSDKVersion
     */
    public static String mAjxSDKVersion = "";

}
