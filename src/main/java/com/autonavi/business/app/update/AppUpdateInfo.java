package com.autonavi.business.app.update;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A published app version: where to get it, what it brings, whether it is required, and the
 * media files that illustrate the update hint.
 */
public class AppUpdateInfo {
    public String mVersion;
    public String mUrl;
    public String mDesc;
    public boolean mForce;
    public List<UpdateHintInfo> mHintInfos = new ArrayList<>();

    /**
     * Reads {"version","url","desc","force","hints":[{"type","url","md5","order"}]}; returns null
     * without a version or url.
     */
    public static AppUpdateInfo parse(JSONObject json) {
        AppUpdateInfo info = new AppUpdateInfo();
        // optString gives "" for a missing key, which the length check below rejects.
        info.mVersion = json.optString("version");
        info.mUrl = json.optString("url");
        info.mDesc = json.optString("desc");
        // false when missing.
        info.mForce = json.optBoolean("force");
        // A rejected info returns before any hints are read.
        if (info.mVersion.length() == 0 || info.mUrl.length() == 0) {
            return null;
        }
        JSONArray hints = json.optJSONArray("hints");
        // A missing "hints" array leaves an empty list, never null.
        for (int i = 0; hints != null && i < hints.length(); i++) {
            JSONObject hint = hints.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (hint != null) {
                UpdateHintInfo item = new UpdateHintInfo();
                item.mFileType = hint.optString("type");
                item.mURL = hint.optString("url");
                item.mMD5 = hint.optString("md5");
                // 0 when missing. The list keeps the JSON order and is not sorted by this value.
                item.mOrderNum = hint.optInt("order");
                info.mHintInfos.add(item);
            }
        }
        return info;
    }

    /**
     * One media file of the update hint (see UpdateHintConfigDownloaderHelper for the types).
     */
    public static class UpdateHintInfo {
        public String mFileType;
        public String mURL;
        public String mMD5;
        public int mOrderNum;
    }
}
