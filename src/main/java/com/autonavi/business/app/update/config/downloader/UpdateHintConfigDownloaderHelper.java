/*
 * Helpers for the downloaded upgrade-hint media: creating the storage folder, checking downloaded
 * files against their MD5, resolving the local file to show, and remembering whether an APK
 * download ran on Wi‑Fi. Paths are built by plain string concatenation, so a folder name given to
 * the lookup methods must already end with a separator, as the value from prepareConfigPath does.
 * isUpdateConfigReady and getNativeFilePath both go through isFileDownLoadComplete, which maps an
 * entry's URL to a file in the folder through getFileName and verifies it with isFileLegal. Wi‑Fi
 * flags live in SharedPreferences under a key built from the version and a start/end flag.
 */
package com.autonavi.business.app.update.config.downloader;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.app.update.AppUpdateInfo;
import com.autonavi.business.map.sp.IMapSharedPreferences;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.NetworkUtil;
import com.autonavi.utils.encrypt.MD5Util;
import com.autonavi.utils.io.ZipUtil;

import java.io.File;
import java.util.List;

public class UpdateHintConfigDownloaderHelper {
    private static final String CONFIG_FOLDER = "/jyj/updateConfig/";
    // Lottie下，必须存在images文件夹
    private static final String LOTTIE_IMAGE_FOLDER = "images";
    private static final String LOTTIE_DATA_SUFFIX = ".json";
    public static final String SP_KEY_UPDATE_HINT_CONFIG_FILE_DOWNLOAD_APK_IS_WIFI = "new_update_hint_config_file_download_apk_is_wifi";
    // 升级配置文件类型：GIF
    public static final String UPDATE_CONFIG_FILE_TYPE_GIF = "GIF";
    // 升级配置文件类型：静态图片
    public static final String UPDATE_CONFIG_FILE_TYPE_STATIC = "STATIC";
    // 升级配置文件类型：视频
    public static final String UPDATE_CONFIG_FILE_TYPE_VIDEO = "VIDEO";
    // 升级配置文件类型：lottie
    public static final String UPDATE_CONFIG_FILE_TYPE_LOTTIE = "LOTTIE";


    //下载升最新安装包时的网络标识
    public static final int APK_DOWNLOAD_START_WIFI_FALG = 0;
    /**
     * The flag methods accept only 0 and 1; any other value makes them return early (the getter
     * returns false).
     */
    public static final int APK_DOWNLOAD_END_WIFI_FALG = 1;

    /**
     * @param folderName 根文件夹名称
     * @return
     */
    public static String prepareConfigPath(String folderName) {
        // Returns "" when base storage is unavailable, otherwise a path ending in a separator,
        // e.g. base /sdcard/m and folder "a" give /sdcard/m/jyj/updateConfig/a/. The path is
        // returned whether or not mkdirs succeeds.
        String configFilePath = "";
        String sdCardPath = FileUtil.getMapBaseStorage(AMapAppGlobal.getApplication());
        if (!TextUtils.isEmpty(sdCardPath)) {
            configFilePath = sdCardPath + CONFIG_FOLDER + folderName + File.separator;
            File file = new File(configFilePath);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return configFilePath;
    }

    /**
     * 记录下载新包时，所用的网络
     * @param version
     * @param flag
     */
    public static void addDownloadrApkWiFiFlag(String version ,int flag){
        if(TextUtils.isEmpty(version)){
            return;
        }
        if(flag !=APK_DOWNLOAD_START_WIFI_FALG && flag != APK_DOWNLOAD_END_WIFI_FALG){
            return;
        }


        boolean isWiFi = false;
        // Only a result of 1 counts as Wi‑Fi; every other value from getCheckNetWork is stored as
        // false.
        int checkNetWorkResult =  NetworkUtil.getCheckNetWork(AMapAppGlobal.getApplication());
        if(checkNetWorkResult == 1){
            isWiFi = true;
        }

        SharedPreferences sharedPreferences = new MapSharePreference("SharedPreferences")
                .sharedPrefs();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is the prefix plus the upper-cased version plus the flag digit, e.g. version
        // "v1.2" with flag 0 gives the prefix followed by "V1.20", so start and end records for
        // one version are kept apart.
        editor.putBoolean(SP_KEY_UPDATE_HINT_CONFIG_FILE_DOWNLOAD_APK_IS_WIFI+version.toUpperCase()+flag ,isWiFi);
        editor.apply();
    }

    /**
     * 下载新包时，是在wifi环境下还是在运营商网络
     * @param version
     * @param flag
     * @return true wifi环境  false 运营商网络
     */
    public static boolean isDownloaderApkWithWiFiFlag(String version, int flag){
        boolean isWiFi = false;
        if(TextUtils.isEmpty(version)){
            return isWiFi;
        }
        if(flag !=APK_DOWNLOAD_START_WIFI_FALG && flag != APK_DOWNLOAD_END_WIFI_FALG){
            return isWiFi;
        }
        IMapSharedPreferences service = AMapServiceManager.getService(IMapSharedPreferences.class);
        if (service != null) {
            SharedPreferences sharedPreferences = service.getSharedPreferences("SharedPreferences");
            // Reads with default false, so a version that was never recorded reads as not Wi‑Fi.
            // If the service is absent, the method also returns false.
            isWiFi = sharedPreferences.getBoolean(SP_KEY_UPDATE_HINT_CONFIG_FILE_DOWNLOAD_APK_IS_WIFI+version.toUpperCase()+flag, false);
        }
        return isWiFi;
    }
    /**
     * 解压下载的zip
     *
     * @param zipPath    zip路径（含zip文件的相对路径）
     * @param targetPath 需要存储的位置（相对路径）
     * @return
     */
    public static boolean unZipFile(String zipPath, String targetPath) {
        // Any exception from decompress is caught and reported as false; true only means
        // decompress returned normally.
        boolean flag = false;
        try {
            ZipUtil.decompress(zipPath, targetPath);
            flag = true;
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 判断配置文件是否已经存在，并且是合法的
     *
     * @param folderName 文件夹名称
     * @return
     */
    public static boolean isUpdateConfigReady(String folderName, List<AppUpdateInfo.UpdateHintInfo> infoList) {

        boolean isExist = false;
        // An empty folder name, or a null or empty list, counts as not ready.
        if (TextUtils.isEmpty(folderName) || null == infoList || infoList.size() == 0) {
            return isExist;
        }
        File file = new File(folderName);
        isExist = file.exists();
        // The path must exist and must not be a plain file. Entries that lack a URL or an MD5 are
        // skipped. The first entry whose file is missing or fails its MD5 check returns false. If
        // every entry is skipped, the result stays true.
        if (isExist && !file.isFile()) {
            isExist = true;
            for (AppUpdateInfo.UpdateHintInfo info : infoList) {
                if (TextUtils.isEmpty(info.mURL) || TextUtils.isEmpty(info.mMD5)) {
                    continue;
                }
                isExist = isFileDownLoadComplete(folderName, info);
                if (!isExist) {
                    return isExist;
                }
            }

        } else {
            isExist = false;

        }
        return isExist;
    }

    public static String getNativeFilePath(String folderName, AppUpdateInfo.UpdateHintInfo info) {
        String filePath = "";
        if (TextUtils.isEmpty(folderName) || info == null) {
            return filePath;
        }
        if (isFileDownLoadComplete(folderName, info) == false) {
            return filePath;
        }

        // Image, GIF and video entries resolve to the downloaded file itself. A Lottie entry
        // resolves to <orderNum>.json inside the folder, so order 2 gives folder + "2.json".
        // Unknown types return "".
        switch (info.mFileType) {
            case UPDATE_CONFIG_FILE_TYPE_STATIC:
            case UPDATE_CONFIG_FILE_TYPE_GIF:
            case UPDATE_CONFIG_FILE_TYPE_VIDEO:
                filePath = folderName + getFileName(info.mURL, true);
                break;
            case UPDATE_CONFIG_FILE_TYPE_LOTTIE:
                // 针对lottie单独处理 取排列序号
                filePath = folderName + info.mOrderNum + LOTTIE_DATA_SUFFIX;
                // 解压
                File file = new File(filePath);
                // The zip is extracted into the folder only when the JSON file is missing. The
                // path is returned even if extraction fails, so it may point to a file that does
                // not exist.
                if (!file.exists()) {
                    unZipFile(folderName + getFileName(info.mURL, true), folderName);
                }
                break;
            default:
                break;
        }


        return filePath;
    }


    public static String getLottieImagePath(String folderName) {
        // Goes through prepareConfigPath, so it also creates the folder. When storage is
        // unavailable it returns just "images/".
        String filePath = prepareConfigPath(folderName) + LOTTIE_IMAGE_FOLDER + File.separator;
        return filePath;
    }

    protected static boolean isFileDownLoadComplete(String folderName, AppUpdateInfo.UpdateHintInfo info) {
        boolean isExist = false;
        if (info == null || TextUtils.isEmpty(info.mURL)) {
            return isExist;
        }
        String filePath = folderName + getFileName(info.mURL, true);
        File file = new File(filePath);
        if (file.exists()) {
            isExist = isFileLegal(file, info.mMD5);
        }
        return isExist;
    }


    public static String getFileName(String filePath, boolean include) {
        String fileName = "";
        if (TextUtils.isEmpty(filePath)) {
            return fileName;
        }
        // Splits on File.separator ("/" on Android), which also matches URL slashes; input without
        // one yields "". For "/a/b.png", include true gives "b.png" and false gives "b". With
        // include false, a name without a dot makes substring throw, and the catch leaves "".
        int index = filePath.lastIndexOf(File.separator);
        if (index < 0) {
            return fileName;
        }
        try {
            if (include) {
                fileName = filePath.substring(index + 1);
            } else {
                int postfixIndex = filePath.lastIndexOf(".");
                fileName = filePath.substring(index + 1, postfixIndex);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    public static boolean isFileLegal(File file, String controlCode) {
        if (file == null) {
            return false;
        }
        // The comparison against the computed MD5 ignores case. An empty or null expected code
        // always fails.
        if (file.exists() && !TextUtils.isEmpty(controlCode) && controlCode.equalsIgnoreCase(MD5Util.getFileMD5(file))) {
            return true;
        } else {
            return false;
        }
    }

    public static void log(String msg, String val) {


    }
}
