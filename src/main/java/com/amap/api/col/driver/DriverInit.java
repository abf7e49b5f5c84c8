/*
 * Starts a remote config fetch for the "17E" item; when the callback delivers it, the item's flags
 * become a LogConfig that is saved to shared preferences and then passed to TxLogger.update. init
 * stores the context in a static field before fetching, because the asynchronous callback reads
 * that field rather than its parameter. A later init call with another context therefore changes
 * what a pending callback uses. A null response, a missing item object or a missing "17E" entry
 * ends the callback without saving anything.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

public final class DriverInit {
   private static Context context = null;

   /**
    * A null context makes this a no-op: no fetch starts and the stored context stays as it was.
    */
   public static void init(Context appContext, final boolean productMode) {
      if (appContext != null) {
         context = appContext;
         ConfigUtil.fetchConfig(appContext, CommonUtils.getSdkInfo(), "17E", new ConfigUtil.ConfigCallback() {
            @Override
            public final void onConfigResult(ConfigUtil.ConfigResponse response) {
               if (response != null) {
                  JSONObject items = response.itemJsonObject;
                  if (items != null) {
                     JSONObject logParams = items.optJSONObject("17E");
                     if (logParams != null) {
                        StringBuilder message;
                        // The raw item and later the parsed config are logged only when
                        // TxLogger.printStackTraces is set.
                        if (TxLogger.printStackTraces) {
                           message = new StringBuilder();
                           message.append("原始日志参数：");
                           message.append(logParams);
                           TxLogger.debug(message.toString(), productMode);
                        }

                        try {
                           // Each flag starts at the LogConfig default and is replaced only when
                           // readFlag finds a non-empty value. filter takes the raw string, which
                           // is empty when the key is absent.
                           LogConfig logConfig = new LogConfig();
                           logConfig.setAble(readFlag(logParams, "able", logConfig.isAble()));
                           logConfig.setMobile(readFlag(logParams, "mobile", logConfig.isMobile()));
                           logConfig.setDebugWrite(readFlag(logParams, "debugwrite", logConfig.isDebugWrite()));
                           logConfig.setDebugUpload(readFlag(logParams, "debugupload", logConfig.isDebugUpload()));
                           logConfig.setFilter(logParams.optString("filter"));
                           logConfig.setForcedUpload(readFlag(logParams, "forcedUpload", logConfig.isForcedUpload()));
                           if (TxLogger.printStackTraces) {
                              message = new StringBuilder();
                              message.append("拉取日志参数：");
                              message.append(logConfig.toString());
                              TxLogger.debug(message.toString(), productMode);
                           }

                           Context savedContext = DriverInit.context;

                           try {
                              SharedPreferences.Editor editor = savedContext.getApplicationContext().getSharedPreferences("amap_sctx_config_log", 0).edit();
                              StringBuilder prefKey = new StringBuilder();
                              prefKey.append("log_");
                              prefKey.append("3.9.2.21");
                              editor.putString(prefKey.toString(), CommonUtils.encodeLogConfig(logConfig));
                              editor.apply();
                           } catch (Throwable e) {
                              e.printStackTrace();
                           }

                           // Runs after the save attempt. Any Throwable while building, logging or
                           // applying the config is caught by the enclosing try and dropped.
                           TxLogger.update(DriverInit.context, logConfig, productMode);
                        } catch (Throwable e) {
                        }
                     } else if (TxLogger.printStackTraces) {
                        TxLogger.debug("获取云控日志参数失败！！", productMode);
                     }
                  }
               }

            }
         });
      }
   }

   /**
    * Returns defaultValue for a null object or an absent or empty entry, because optString gives
    * "" for missing keys. Otherwise ConfigUtil.parseFlag decides, with the same default as
    * fallback. For example, {"able":""} with default true yields true without calling parseFlag.
    */
   private static boolean readFlag(JSONObject json, String name, boolean defaultValue) {
      boolean result = defaultValue;
      if (json != null) {
         String value = json.optString(name);
         result = defaultValue;
         if (!TextUtils.isEmpty(value)) {
            result = ConfigUtil.parseFlag(value, defaultValue);
         }
      }

      return result;
   }
}
