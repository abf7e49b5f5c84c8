/*
 * Fetches cloud configuration items on a ThreadPool thread and passes a ConfigResponse to the
 * callback, even when the request fails. ConfigRequest posts the key, the item ids and the sdkinfo
 * to "v3/config/sdk" through BaseNetRequest and parses the reply as JSON. parseFlag then reads a
 * flag value from the items.
 */
package com.amap.api.col.driver;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Pulls cloud configuration items of the SDK from the config endpoint. */
public final class ConfigUtil {
    public interface ConfigCallback {
        void onConfigResult(ConfigResponse response);
    }

    /** The reply: the items, by their ids. */
    public static class ConfigResponse {
        /**
         * Null when the request failed or returned nothing.
         */
        public JSONObject itemJsonObject;
    }

    /** Asks for the given item ids ("17E", comma-separated for several) on a pool thread. */
    public static void fetchConfig(final Context context, final String sdkInfo, final String items,
                                   final ConfigCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ConfigResponse response = new ConfigResponse();
                try {
                    JSONObject reply = new ConfigRequest(context, sdkInfo, items).execute();
                    if (reply != null) {
                        JSONObject data = reply.optJSONObject("data");
                        // The "data" object is used when the reply has one; otherwise the whole
                        // reply is taken as the items.
                        response.itemJsonObject = data != null ? data : reply;
                    }
                } catch (Throwable e) {
                    TxLogger.debug("拉取云控配置失败：" + e.getMessage());
                }
                // The callback runs on the pool thread, not the caller's thread, and after a
                // failure it gets a response whose itemJsonObject is null.
                if (callback != null) {
                    callback.onConfigResult(response);
                }
            }
        });
    }

    /** "1"/"true" is true, "0"/"false" is false, anything else gives the default. */
    public static boolean parseFlag(String value, boolean defaultValue) {
        // parseFlag("TRUE", false) is true; "yes", "" or null give the default.
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    private static final class ConfigRequest extends BaseNetRequest<String, JSONObject> {
        private final String sdkInfo;

        ConfigRequest(Context context, String sdkInfo, String items) {
            super(context, items);
            this.sdkInfo = sdkInfo;
        }

        @Override
        public Map<String, String> buildParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", ApiKeyProvider.getKey(context));
            // The items text given to the superclass constructor.
            params.put("items", data);
            // A null sdkInfo is sent as "".
            params.put("sdkinfo", sdkInfo == null ? "" : sdkInfo);
            return params;
        }

        @Override
        protected JSONObject parseResult(String data) throws Throwable {
            return new JSONObject(data);
        }

        @Override
        protected String getPath() {
            return "v3/config/sdk";
        }
    }
}
