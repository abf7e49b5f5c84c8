/*
 * Uploads one passenger location. getCustomUrl renders the UserInfo2 as JSON text, getEntityBytes
 * encrypts that text's UTF-8 bytes as the request body, and parseResult turns the reply's errcode
 * fields into a ProtocolResult. The query carries the API key and cipher "1", plus b64 "1" when
 * the inherited enabled flag is set.
 */
package com.amap.api.col.driver;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class UserInfoUpload extends BaseNetRequest {
   private byte[] entityBytes = null;

   @Override
   protected final Object parseResult(String response) throws Throwable {
      ProtocolResult result = new ProtocolResult();
      JSONObject json = new JSONObject(response);
      // A reply without errcode yields code -1, and errdetail stays empty unless that field is
      // present.
      int code = -1;
      String message = "";
      String detail = "";
      if (json.has("errcode")) {
         code = json.optInt("errcode");
         message = json.optString("errmsg");
         if (json.has("errdetail")) {
            detail = json.optString("errdetail");
         }
      }

      result.code = code;
      result.message = message;
      result.detail = detail;
      return result;
   }

   /**
    * Sets useGet and clears productMode; productMode is also passed to the debug log in
    * getEntityBytes.
    */
   public UserInfoUpload(Context context, UserInfo2 userInfo) {
      super(context, userInfo);
      this.useGet = true;
      this.productMode = false;
   }

   @Override
   public final Map<String, String> buildParams() {
      Map<String, String> params = new HashMap<>(8);
      params.put("key", ApiKeyProvider.getKey(this.context));
      params.put("cipher", "1");
      if (this.enabled) {
         params.put("b64", "1");
      }

      return params;
   }

   @Override
   public final Map<String, String> getRequestHead() {
      Map<String, String> headers = new HashMap<>(8);
      headers.put("Content-Type", "application/octet-stream");
      headers.put("Accept-Encoding", "gzip");
      headers.put("User-Agent", SdkSettings.userAgent);
      String xInfo = SecurityUtil.buildXInfo(this.context, false);
      headers.put("X-INFO", xInfo);
      Locale locale = Locale.US;
      StringBuilder platInfo = new StringBuilder();
      platInfo.append("platform=Android&sdkversion=");
      platInfo.append("3.9.2.21");
      platInfo.append("&product=");
      platInfo.append("sctx");
      String platInfoText = String.format(locale, platInfo.toString());
      headers.put("platinfo", platInfoText);
      headers.put("logversion", "2.1");
      return headers;
   }

   @Override
   public final String getCustomUrl() {
      // Builds the JSON body text with every value quoted. For example, id "u1" and time "t" give
      // {"id":"u1","location":"…","time":"t","accuracy":"…"}, where location and accuracy come
      // from CommonUtils formatting. A null id or time is appended as null inside the quotes.
      StringBuilder builder = new StringBuilder();
      builder.append("{");
      builder.append("\"id\":\"");
      builder.append(((UserInfo2)this.data).getId());
      builder.append("\",");
      builder.append("\"location\":\"");
      builder.append(CommonUtils.formatLatLng(((UserInfo2)this.data).getLocation()));
      builder.append("\",");
      builder.append("\"time\":\"");
      builder.append(((UserInfo2)this.data).getTime());
      builder.append("\",");
      builder.append("\"accuracy\":\"");
      builder.append(CommonUtils.formatDouble(((UserInfo2)this.data).getAccuracy()));
      builder.append("\"");
      builder.append("}");
      return builder.toString();
   }

   @Override
   public final byte[] getEntityBytes() {
      synchronized (this) {
         byte[] bytes;
         if (this.entityBytes != null) {
            bytes = this.entityBytes;
         } else {
            String userInfo = this.getCustomUrl();
            try {
               // The plain JSON is logged before encryption only when TxLogger.printStackTraces is
               // on.
               if (TxLogger.printStackTraces) {
                  StringBuilder message = new StringBuilder();
                  message.append("v1/traffic/track/userinfo/upload upload: userInfo: ");
                  message.append(userInfo);
                  TxLogger.debug(message.toString(), this.productMode);
               }

               bytes = CommonUtils.encrypt(userInfo.getBytes("utf-8"));
            } catch (Throwable e) {
               TxLogger.exception(false, "", "UserInfoUploadHandler", "getEntityBytes", "", e);
               bytes = null;
            }
         }
         return bytes;
      }
   }

   @Override
   protected final String getPath() {
      return "v1/traffic/track/userinfo/upload";
   }

   @Override
   public final String getQuery() {
      return "reportPassengerLocation";
   }
}
