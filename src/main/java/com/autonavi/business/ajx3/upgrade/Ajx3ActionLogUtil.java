package com.autonavi.business.ajx3.upgrade;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.network.NetRequest;
import com.autonavi.foundation.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

/**
 * Online action log: events are posted to the ops host; one that cannot be delivered is kept in
 * the offline log instead. The ajx upgrade steps are logged the same way.
 */
public class Ajx3ActionLogUtil {
    static final String EVENT_PATH = "/api/v1/common/log/event";
    private static final String AJX_WEB_PAGE = "ajx-upgrade";

    /** Sends one event (page, action, properties) to the ops host. */
    public static void actionEventOnline(final String page, final String action, final JSONObject properties) {
        // The text is taken before the request so both offline fallbacks store the same
        // properties. A null becomes "{}".
        final String props = properties == null ? "{}" : properties.toString();
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("action", action);
        // A null properties object is sent as an empty JSON object, not left out.
        params.put("properties", properties == null ? new JSONObject() : properties);
        params.put("time", System.currentTimeMillis());
        List<String> sign = new ArrayList<>();
        sign.add("_yy_eid");
        sign.add("_yy_ts");
        try {
            new NetRequest(AMapAppGlobal.getApplication()).nativeHttpPost(ApplicationUtil.getTracelHost() + EVENT_PATH,
                    params, sign, false, new NetRequest.NativeNetRequestCallback() {
                        @Override
                        public void callback(int status, int callbackType, String headers, String response) {
                            // Any status other than 200 keeps the event in the offline log. It is
                            // not retried here.
                            if (status != 200) {
                                OfflineActionLog.a(page, action, props);
                            }
                        }
                    });
        } catch (Exception e) {
            // A request that throws while being built or sent is kept offline too.
            OfflineActionLog.a(page, action, props);
        }
    }

    public static void actionLogAjxWeb(int step, int code, String msg, boolean isWebPage, String statId) {
        actionLogAjxWeb(step, code, msg, isWebPage, statId, null);
    }

    /** One step of an ajx upgrade run; all steps of a run share the statId. */
    public static void actionLogAjxWeb(int step, int code, String msg, boolean isWebPage, String statId, JSONObject ext) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("step", step);
            properties.put("code", code);
            properties.put("msg", msg);
            properties.put("web", isWebPage);
            properties.put("statId", statId);
            if (ext != null) {
                properties.put("ext", ext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Step 3 is sent as action "step_3" on page "ajx-upgrade".
        actionEventOnline(AJX_WEB_PAGE, "step_" + step, properties);
    }

    public static String generateStatId() {
        // A fresh random id, meant to be passed to every step of one run.
        return UUID.randomUUID().toString();
    }

    /** What an update check asks for: the engine and the recorded bundles. */
    public static JSONObject generateWebAjxCheckRequestAndroidExt(boolean isWebPage) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("web", isWebPage);
            ext.put("engine", Ajx3SpUtil.getAjxEngineVersion(AMapAppGlobal.getApplication()));
            // The stored names text is sent as it is, not as a JSON array.
            ext.put("bundles", Ajx3SpUtil.getBundleNames(AMapAppGlobal.getApplication()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }

    /** What an update check answered: the bundles and versions offered. */
    public static JSONObject generateWebAjxCheckResponseAndroidExt(String body, boolean success, boolean isWebPage) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("web", isWebPage);
            ext.put("success", success);
            JSONArray offered = new JSONArray();
            // An unreadable body parses to no entries, so a failed check logs an empty "bundles".
            // An entry reads like "home:1.2.3".
            for (Ajx3BundlePatchInfo info : Ajx3BundleDownloadManager.parsePatchList(body)) {
                offered.put(info.bundleName + ":" + info.version);
            }
            ext.put("bundles", offered);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }
}
