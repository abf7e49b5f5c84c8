/*
 * Persists multi-CP upgrade state as key-value entries in one preference store named by
 * SP_NAME_AUICACHE_CP, which auiSp opens afresh on each call. Each setter writes a string, int or
 * boolean under a fixed key, and its getter reads that key back with a fixed default, so callers
 * see empty or zero values until something has been stored. Base bundle version and break info are
 * kept per bundle by appending the bundle name to a key prefix. clearCpData resets the login,
 * bundle and install entries together.
 */
package com.autonavi.business.ajx3.upgrade;

import android.content.Context;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.AjxInit;
import com.autonavi.foundation.utils.MapSharePreference;

/**
 * Ajx3MultiCPSPUtil
 *
 * @ModuleName Ajx3 多底座CP
 */
public class Ajx3MultiCPSPUtil {
    //保存登陆cp的 key
    private static final String AJX_LOGIN_CP_STATE = "ajx_multi_login_cp_state";
    //保存解压完成的标记
    private static final String AJX_FIRST_LOGIN_FLAG = "ajx_first_login_flag";
    //cpf的记录
    private static final String AJX_BUNDLE_INFO = "ajx_multi_bundle_info" ;
    //cps 所有记录
    private static final String AJX_SHELL_BUNDLE_INFO = "ajx_shell_bundle_info" ;
    // 查询更新后的 BundleName
    private static final String AJX_BUNDLE_NAMES = "ajx_multi_bundle_names" ;
    //更新 Ajx引擎的版本
    private static final String AJX_UPDATE_CP_STATE = "ajx_multi_update_engine_version";

    /**
     * Key for the raw response of the most recent multi-CP update check, written by
     * setLastCheckResponse.
     */
    private static final String AJX_UPDATE_MULTI_CP_STATE = "last_check_update_response_multi";
    /**
     * Key for the most recent multi-CP update check task, written by setLastCheckTask.
     */
    private static final String AJX_UPDATE_MULTI_CP_TASK = "last_check_update_task_multi";
    //底座bundle版本
    private static final String AJX_BASE_BUNDLE_VERSION = "ajx_base_bundle_version";
    //底座bundle version 断点续传状态
    private static final String AJX_BASE_BUNDLE_BREAKINFO = "ajx_base_bundle_breakInfo";
    //底座bundle下载安装包名
    private static final String AJX_BASE_BUNDLE_BREAKINFO_FILENAMES = "ajx_base_bundle_breakInfo_fileNames";
    //是否查询引擎状态
    private static final String AJX_ENGINE_SWITCH_STATE = "AJX_ENGINE_SWITCH_STATE";
    /**
     * The class holds only static helpers, so it is never instantiated.
     */
    private Ajx3MultiCPSPUtil() {
    }

    /**
     * Name of the single preference store behind every accessor in this class.
     */
    private static final String SP_NAME_AUICACHE_CP = "Aui_multi_Cache_cp";

    /**
     * Callers may use any key here, so a key equal to one of the constants above would overwrite
     * that entry in the shared store.
     */
    public static void setJsAjxPageConfig(final Context context, final String key, final String value) {
        MapSharePreference auiSp = auiSp(context);
        auiSp.putStringValue(key,value);
    }

    public static String getJsAjxPageConfig(final Context context, final String key) {
        MapSharePreference auiSp = auiSp(context);
        // Returns null, not an empty string, when the key was never set.
        return auiSp.getStringValue(key,null);
    }

    private static MapSharePreference auiSp(Context context) {
        // A new wrapper is built on every call, but it always targets the same store name, so a
        // value written through one call is visible to the next.
        return new MapSharePreference(SP_NAME_AUICACHE_CP);
    }

    public static void setBundleNames(Context context,String bundleNames){
        MapSharePreference auiSp = auiSp(context);
        auiSp.putStringValue(AJX_BUNDLE_NAMES,bundleNames);
    }
    static String getBundleNames(Context context){
        MapSharePreference auiSp = auiSp(context);
        // Returns an empty string when no names have been saved, and also after clearCpData.
        return auiSp.getStringValue(AJX_BUNDLE_NAMES,"");
    }

    public static void setBundleInfo(Context context,String bundleInfo){
        MapSharePreference auiSp = auiSp(context);
        auiSp.putStringValue(AJX_BUNDLE_INFO,bundleInfo);
    }

    public static String getBundleInfo(Context context){
        MapSharePreference auiSp = auiSp(context);
        return auiSp.getStringValue(AJX_BUNDLE_INFO,"");
    }

    static void setAjxEngineVersion(Context context,String version){
        MapSharePreference auiSp = auiSp(context);
        auiSp.putStringValue(AJX_UPDATE_CP_STATE,version);
    }

    static String getAjxEngineVersion(Context context){
        MapSharePreference auiSp = auiSp(context);
        return auiSp.getStringValue(AJX_UPDATE_CP_STATE,"");
    }

    public static void setLastCheckResponse(Context context,String version){
        MapSharePreference auiSp = auiSp(context);
        auiSp.putStringValue(AJX_UPDATE_MULTI_CP_STATE,version);
    }

    static String getLastCheckResponse(Context context){
        MapSharePreference auiSp = auiSp(context);
        return auiSp.getStringValue(AJX_UPDATE_MULTI_CP_STATE,"");
    }
    public static void setLastCheckTask(Context context,String version){
        MapSharePreference auiSp = auiSp(context);
        auiSp.putStringValue(AJX_UPDATE_MULTI_CP_TASK,version);
    }

    static String getLastCheckTask(Context context){
        MapSharePreference auiSp = auiSp(context);
        return auiSp.getStringValue(AJX_UPDATE_MULTI_CP_TASK,"");
    }

    /**
     * 0 is the default the getter returns when nothing is stored, and clearCpData writes 0 back.
     */
    public static void setLoginCPState(Context context,int state){
        MapSharePreference auiSp = auiSp(context);
        auiSp.putIntValue(AJX_LOGIN_CP_STATE,state);
    };

    public static int getLoginCPState(Context context){
        MapSharePreference auiSp = auiSp(context);
        return auiSp.getIntValue(AJX_LOGIN_CP_STATE,0);
    };




    //保存cp 解压完成后的状态值
    public static void setInstallState(Context context,int state){
        // Each install state change is logged before it is stored, so the log shows the order of
        // writes.
        AjxInit.recordLogs("是否recheckUpgrade 5  setInstallState: " + state);
        MapSharePreference auiSp = auiSp(context);
        auiSp.putIntValue(AJX_FIRST_LOGIN_FLAG,state);
    }

    public static int getInstallState(Context context){
        MapSharePreference auiSp = auiSp(context);
        // Logs the stored value, then reads it again to return it.
        AjxInit.recordLogs("是否recheckUpgrade >>> getInstallState >>> " + auiSp.getIntValue(AJX_FIRST_LOGIN_FLAG, 0));
        return auiSp.getIntValue(AJX_FIRST_LOGIN_FLAG,0);
    }

    public static void setBaseBundleVersion(Context context,String bundleName,String version){
        MapSharePreference auiSp = auiSp(context);
        // The key is the prefix followed directly by the bundle name with no separator, so bundle
        // "map" gives the key "ajx_base_bundle_versionmap".
        auiSp.putStringValue(AJX_BASE_BUNDLE_VERSION+bundleName,version);
    }

    public static String getAjxBaseBundleVersion(Context context,String bundleName){
        MapSharePreference auiSp = auiSp(context);
        // Defaults to "0" rather than an empty string, so a bundle with no recorded version reads
        // as version "0".
        return auiSp.getStringValue(AJX_BASE_BUNDLE_VERSION+bundleName,"0");
    }
    public static void setBreakInfo(Context context,String bundleName,String version){
        MapSharePreference auiSp = auiSp(context);
        // Uses the same prefix-plus-bundle-name key scheme as the base version, keeping one
        // break-info string per bundle.
        auiSp.putStringValue(AJX_BASE_BUNDLE_BREAKINFO+bundleName,version);
    }

    public static String getBreakInfo(Context context,String bundleName){
        MapSharePreference auiSp = auiSp(context);
        return auiSp.getStringValue(AJX_BASE_BUNDLE_BREAKINFO+bundleName,"");
    }

    public static void setAjxShellBundleInfo(Context context,String info){
        MapSharePreference auiSp = auiSp(context);
        auiSp.putStringValue(AJX_SHELL_BUNDLE_INFO,info);
    }

    public static String getAjxShellBundleInfo(Context context){
        MapSharePreference auiSp = auiSp(context);
        return auiSp.getStringValue(AJX_SHELL_BUNDLE_INFO,"");
    }

    public static void setCPSwitchEngineFlag(Context context,boolean flag){
        MapSharePreference auiSp = auiSp(context);
        auiSp.putBooleanValue(AJX_ENGINE_SWITCH_STATE,flag);
    }

    public static boolean getCPSwitchEngineFlag(Context context){
        MapSharePreference auiSp = auiSp(context);
        // Defaults to true, so the engine switch check counts as enabled until false is stored.
        return auiSp.getBooleanValue(AJX_ENGINE_SWITCH_STATE,true);
    }

    public static void clearCpData(){
        // Takes the application context from AMapAppGlobal instead of a parameter, so callers need
        // not supply one.
        Context context = AMapAppGlobal.getApplication();
        // Only login state, bundle info, bundle names and install state are reset. Engine version,
        // the last check response and task, shell bundle info, per-bundle versions, break info and
        // the switch flag keep their values.
        setLoginCPState(context,0);
        setBundleInfo(context,"");
        setBundleNames(context,"");
        setInstallState(context,0);
    };
}
