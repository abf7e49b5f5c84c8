package com.autonavi.business.ad;

import org.json.JSONObject;

/**
 * One page of a splash ad as the ops host sends it ("ad" array). The file paths are not sent: they
 * are filled from the download cache when the ad is parsed, and stay null until the file is there.
 */
public class AdItem {
    public String resUrl;
    public String resMd5;
    public String bgUrl;
    public String bgMd5;
    public String bgColor;
    public String link;
    /** Local copy of resUrl (the video of a movie splash). */
    public String resFilePath;
    /** Local copy of bgUrl (the picture of an image splash). */
    public String bgPicFilePath;

    static AdItem parse(JSONObject object) {
        AdItem item = new AdItem();
        // optString turns missing keys into "", so only the two file paths can be null.
        // shouldShowAd treats an empty URL as needing no file.
        item.resUrl = object.optString("resUrl");
        item.resMd5 = object.optString("resMd5");
        item.bgUrl = object.optString("bgUrl");
        item.bgMd5 = object.optString("bgMd5");
        item.bgColor = object.optString("bgColor");
        item.link = object.optString("link");
        return item;
    }
}
