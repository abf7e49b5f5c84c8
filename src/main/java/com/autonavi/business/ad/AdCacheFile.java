package com.autonavi.business.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One downloaded splash file: its MD5 (used as id and file name) and where it lies on disk.
 */
public class AdCacheFile {
    public String id;
    public String filePath;

    /**
     * Key names must stay equal to those read in fromJSONObject.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("file_path", filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    static AdCacheFile fromJSONObject(JSONObject object) {
        AdCacheFile file = new AdCacheFile();
        // Missing keys read as "", never null. getAdCacheFileList drops entries whose id is empty.
        file.id = object.optString("id");
        file.filePath = object.optString("file_path");
        return file;
    }
}
