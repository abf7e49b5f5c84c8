package com.autonavi.jsaction.auth;

import android.net.Uri;

import com.autonavi.foundation.network2.app.ConfigerHelper;
import com.autonavi.foundation.utils.MapSharePreference;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

/**
 * The hosts whose web pages may call the app's JS actions. The list comes from the cloud config
 * ("js_authorize_domains", a JSON array of hosts) and is loaded once per app start, together with
 * the host of the app's own server ("aos_url"), which serves the app's own pages. Until it is
 * loaded no host may.
 */
public final class JsAuthorizeManager {

    private static final String CLOUD_KEY = "js_authorize_domains";
    private static volatile Set<String> sDomains;

    private JsAuthorizeManager() {
    }

    public static void initOnAppStart() {
        if (sDomains != null) {
            return;
        }
        Set<String> domains = new HashSet<>();
        try {
            JSONArray array = new JSONArray(new MapSharePreference(MapSharePreference.SharePreferenceName.APP_Cloud_Config)
                    .getStringValue(CLOUD_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                domains.add(array.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        domains.add(Uri.parse(ConfigerHelper.getInstance().getKeyValue("aos_url")).getHost());
        sDomains = domains;
    }

    /** Whether the page at the url may call the app's JS actions: its host is in the loaded list. */
    public static boolean isAuthorized(String url) {
        Set<String> domains = sDomains;
        String host = url != null ? Uri.parse(url).getHost() : null;
        return domains != null && host != null && domains.contains(host);
    }
}
