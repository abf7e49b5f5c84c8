/*
 * Checks a JSON service reply for a failing code; on one, it logs the reply with key details and
 * throws AMapException2. A reply that cannot be parsed, or that lacks a required field, becomes an
 * AMapException2 protocol error.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorChecker {
   public static void checkResponse(Context context, String response, String tag, boolean productMode) throws AMapException2 {
      try {
         JSONObject json = new JSONObject(response);
         // errcode takes precedence. Otherwise status and infocode must both be present: status
         // "1" passes, status "0" sends infocode and info to checkErrorCode, and any other status
         // is ignored.
         if (json.has("errcode")) {
            checkErrorCode(context, json.getInt("errcode"), json.getString("errmsg"), json, tag, productMode);
         } else if (json.has("status") && json.has("infocode")) {
            String status = json.getString("status");
            int infoCode = json.getInt("infocode");
            if (!"1".equals(status)) {
               String info = json.getString("info");
               if ("0".equals(status)) {
                  checkErrorCode(context, infoCode, info, json, tag, productMode);
               }
            }
         }

      } catch (JSONException e) {
         // A missing errmsg or info also ends here, since getString throws JSONException for
         // absent keys.
         throw new AMapException2("协议解析错误 - ProtocolException");
      }
   }

   /**
    * Codes 0 and 10000 pass. Otherwise the log line carries the reply, plus, when a context
    * exists, the custom key if set (else the provider key) and the SHA1-and-package string. For
    * example, errcode 10001 with errmsg "x" throws AMapException2(10001, "x").
    */
   private static void checkErrorCode(Context context, int code, String message, JSONObject json, String tag, boolean productMode) throws AMapException2 {
      if (code != 0 && code != 10000) {
         StringBuilder builder = new StringBuilder();
         builder.append("鉴权失败！");
         builder.append(json.toString());
         if (context != null) {
            builder.append("#key#");
            if (TextUtils.isEmpty(SdkSettings.customKey)) {
               builder.append(ApiKeyProvider.getKey(context));
            } else {
               builder.append(SdkSettings.customKey);
            }

            builder.append("#SHA1AndPackage#");
            builder.append(ApiKeyProvider.getSha1AndPackage(context.getApplicationContext()));
         }

         TxLogger.requestFailed(productMode, tag, builder.toString(), (String)null, (RequestInfo)null);
         throw new AMapException2(code, message);
      }
   }
}
