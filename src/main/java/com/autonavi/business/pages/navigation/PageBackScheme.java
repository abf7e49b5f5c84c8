/*
 * Holds the scheme prefixes used by page-back matching and a fixed table that turns certain native
 * schemes into ajx schemes, so callers can match those pages as ajx pages.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.Nullable;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PageBackScheme {
    public static final String AJX_SCHEME = "changxingyyd://ajx?path=";
    public static final String AJX_SCHEME_HEAD = "changxingyyd://ajx?";
    public static final String AJX_SCHEME_PAGEID = "changxingyyd://ajx?pageid=";
    public static final String CAR_SELECT = "changxingyyd://drive/vehicleSelect";
    public static final String FEEDBACK_LOCATION = "changxingyyd://feedback/location";
    public static final String QR_SCAN = "changxingyyd://qrscan/mainView";
    /**
     * Filled once in the static block. Each value is AJX_SCHEME followed by a URL-encoded script
     * path, and nothing in this class changes the table afterwards.
     */
    private static Map<String, String> sScheme = new HashMap();

    static {
        sScheme.put("changxingyyd://drive/vehicleSelect", AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/car_owner/CarSelectViewController.page.js"));
        sScheme.put(FEEDBACK_LOCATION, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/feedback/FeedbackLocation.page.js"));
    }

    @Nullable
    public static String getAjxSchemeByNativeScheme(String scheme) {
        // A null input, or any scheme absent from the table, gives null; callers then keep their
        // original id.
        if (scheme == null) {
            return null;
        }
        return sScheme.get(scheme);
    }
}
