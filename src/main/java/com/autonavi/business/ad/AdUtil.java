package com.autonavi.business.ad;

import android.text.TextUtils;

import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.utils.encrypt.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splash ad storage: the last ad data from the ops host, the list of downloaded files, and how
 * often the current ad has been shown.
 */
public class AdUtil {
    private static final String SP_NAME = "SP_AD_SPLASH_INFO";
    private static final String KEY_SERVER_DATA = "ad_server_data";
    private static final String KEY_FILE_CACHE = "ad_downloaded_files";
    private static final String KEY_SHOW_TIMES = "ad_show_times";
    /** Read by the script side (common store) to know whether the splash covers the map. */
    private static final String KEY_AJX_AD_SHOW = "ajx_ad_splash_show";

    /** True while a splash ad is on screen. */
    public static boolean isShowSplash = false;

    private static MapSharePreference sp() {
        return new MapSharePreference(SP_NAME);
    }

    public static String getServerDataFromSP() {
        return sp().getStringValue(KEY_SERVER_DATA, "");
    }

    public static void saveServerDataToSP(String data) {
        sp().putStringValue(KEY_SERVER_DATA, data);
    }

    /** Forgets the ad; downloaded files are dropped later by AdCacheAccess.clearSplashCache. */
    public static void clearAdData() {
        sp().putStringValue(KEY_SERVER_DATA, "");
        // The show count is reset too, so a later ad with the same id counts from 0 again.
        sp().putStringValue(KEY_SHOW_TIMES, "");
    }

    public static void saveAllDownloadedRawAdFileCache(String json) {
        sp().putStringValue(KEY_FILE_CACHE, json);
    }

    /** The downloaded files, never null (empty when nothing is cached). */
    public static ArrayList<AdCacheFile> getAdCacheFileList() {
        ArrayList<AdCacheFile> list = new ArrayList<AdCacheFile>();
        String json = sp().getStringValue(KEY_FILE_CACHE, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // An entry without an id cannot be matched to an MD5, so it is dropped.
                if (object != null && !TextUtils.isEmpty(object.optString("id"))) {
                    list.add(AdCacheFile.fromJSONObject(object));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Lower-case hex MD5 of the file content, "" when it cannot be read. */
    public static String getLocalFileMD5(File file) {
        String md5 = MD5Util.getFileMD5(file);
        // A null from MD5Util becomes "", so callers can compare without a null check.
        return md5 == null ? "" : md5.toLowerCase();
    }

    /**
     * Parses the "data" object of the ops host answer. Returns null for empty or broken input. The
     * local file paths of the items are filled from the download cache.
     */
    public static AdResult parseServerData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(data);
            AdResult result = new AdResult();
            result.adId = object.optString("adId");
            result.adType = object.optInt("adType");
            result.displayTime = object.optInt("displayTime");
            result.adTagStatus = object.optInt("adTagStatus");
            result.startTime = object.optLong("startTime");
            result.endTime = object.optLong("endTime");
            result.showTimes = object.optInt("showTimes");
            JSONArray items = object.optJSONArray("ad");
            if (items != null) {
                // Only files still on disk are offered. A deleted file leaves its item's path
                // null, and then the ad is not shown.
                HashMap<String, String> files = new HashMap<String, String>();
                for (AdCacheFile file : getAdCacheFileList()) {
                    if (new File(file.filePath).exists()) {
                        files.put(file.id, file.filePath);
                    }
                }
                // Without an "ad" array adItemList stays null, which shouldShowAd rejects.
                result.adItemList = new ArrayList<AdItem>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemObject = items.optJSONObject(i);
                    if (itemObject == null) {
                        continue;
                    }
                    AdItem item = AdItem.parse(itemObject);
                    // Items are matched by MD5, so two items naming the same file share one copy.
                    // An unknown MD5 leaves the path null.
                    item.resFilePath = files.get(item.resMd5);
                    item.bgPicFilePath = files.get(item.bgMd5);
                    result.adItemList.add(item);
                }
            }
            return result;
        } catch (Exception e) {
            // Any parse failure gives null, the same as empty input.
            return null;
        }
    }

    /**
     * An ad is shown when it has pages, is inside its time window, has not used up its show count
     * and every file its pages name has been downloaded.
     */
    public static boolean shouldShowAd(AdResult result) {
        if (result == null || result.adItemList == null || result.adItemList.isEmpty()) {
            return false;
        }
        long now = System.currentTimeMillis();
        // A bound of 0 is open. Both ends are inclusive: now equal to startTime or endTime still
        // shows.
        if ((result.startTime > 0 && now < result.startTime) || (result.endTime > 0 && now > result.endTime)) {
            return false;
        }
        // Example: showTimes 3 with a stored count of 3 for this adId stops the ad. A count stored
        // for another id reads as 0.
        if (result.showTimes > 0 && getShowTimes(result.adId) >= result.showTimes) {
            return false;
        }
        for (AdItem item : result.adItemList) {
            // A page naming no URL needs no file. A single page whose file is missing blocks the
            // whole ad.
            if ((!TextUtils.isEmpty(item.resUrl) && item.resFilePath == null)
                    || (!TextUtils.isEmpty(item.bgUrl) && item.bgPicFilePath == null)) {
                return false;
            }
        }
        return true;
    }

    /** How often the given ad has been shown; another ad counts from 0. */
    public static int getShowTimes(String adId) {
        try {
            // Empty or broken stored text throws in the JSONObject constructor and reads as 0.
            JSONObject object = new JSONObject(sp().getStringValue(KEY_SHOW_TIMES, ""));
            return TextUtils.equals(adId, object.optString("adId")) ? object.optInt("times") : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Only the current ad's count is kept. */
    public static void updateShowTimes(String adId, int times) {
        JSONObject object = new JSONObject();
        try {
            object.put("adId", adId);
            object.put("times", times);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sp().putStringValue(KEY_SHOW_TIMES, object.toString());
    }

    public static void saveAdShowSpForAjx(boolean show) {
        // Written to the common store rather than SP_NAME, because the script side reads it there.
        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences).putBooleanValue(KEY_AJX_AD_SHOW, show);
    }
}
