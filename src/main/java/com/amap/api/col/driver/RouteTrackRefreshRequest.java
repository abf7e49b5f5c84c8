/*
 * Sends a route-track refresh. The query carries the API key and the info's cipher, the body is a
 * JSON object built from the RouteTrackInfo inside RouteTrackParams and then encrypted, and the
 * reply is read into a RefreshResult. getEntityBytes builds the body once, under the object's
 * lock, and returns the stored entityBytes on later calls.
 */
package com.amap.api.col.driver;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class RouteTrackRefreshRequest extends BaseNetRequest {
   /**
    * Encrypted body cache; it stays null until the first successful build.
    */
   private byte[] entityBytes = null;

   @Override
   protected final Object parseResult(String response) throws Throwable {
      JSONObject json = new JSONObject(response);
      // Without an errcode field, the result keeps code -1 and an empty message and detail.
      int code = -1;
      String message = "";
      String detail = "";
      if (json.has("errcode")) {
         code = json.optInt("errcode");
         message = json.optString("errmsg");
         detail = json.optString("errdetail");
      }

      RefreshResult result = new RefreshResult();
      result.code = code;
      result.message = message;
      result.detail = detail;
      return result;
   }

   /**
    * Sets the inherited flags: useGet true, three retries and productMode false.
    */
   public RouteTrackRefreshRequest(Context context, RouteTrackParams params) {
      super(context, params);
      this.useGet = true;
      this.retryCount = 3;
      this.productMode = false;
   }

   @Override
   public final Map<String, String> buildParams() {
      Map<String, String> params = new HashMap<>(8);
      params.put("key", ApiKeyProvider.getKey(this.context));
      params.put("cipher", ((RouteTrackParams)this.data).getInfo().cipher);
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
   public final byte[] getEntityBytes() {
      synchronized (this) {
         byte[] bytes;
         if (this.entityBytes != null) {
            bytes = this.entityBytes;
         } else {
            String body = "";
            StringBuilder builder = new StringBuilder();
            StringBuilder part = new StringBuilder("{\"orderId\":\"");
            part.append(((RouteTrackParams)this.data).getInfo().orderId);
            part.append("\"");
            builder.append(part.toString());
            // viaPoints is written whenever it is non-null, even when empty, while startEnd below
            // also needs at least one point. For example, orderId "A1", null viaPoints, an empty
            // startEnd and source 2 give {"orderId":"A1","source":2}.
            if (((RouteTrackParams)this.data).getInfo().viaPoints != null) {
               part = new StringBuilder(",\"viaPoints\":\"");
               part.append(CommonUtils.formatLatLngs(((RouteTrackParams)this.data).getInfo().viaPoints));
               part.append("\"");
               builder.append(part.toString());
            }

            if (((RouteTrackParams)this.data).getInfo().startEnd != null && ((RouteTrackParams)this.data).getInfo().startEnd.size() > 0) {
               part = new StringBuilder(",\"startEnd\":\"");
               part.append(CommonUtils.formatLatLngs(((RouteTrackParams)this.data).getInfo().startEnd));
               part.append("\"");
               builder.append(part.toString());
            }

            part = new StringBuilder(",\"source\":");
            part.append(((RouteTrackParams)this.data).getInfo().source);
            part.append("}");
            builder.append(part.toString());

            try {
               body = builder.toString();
               this.entityBytes = CommonUtils.encrypt(body.getBytes("utf-8"));
               bytes = this.entityBytes;
            } catch (Throwable e) {
               ErrorReporter.logException(e, this.getClass().getSimpleName(), "getEntityBytes");
               bytes = CommonUtils.encrypt(body.getBytes());
            }
         }
         return bytes;
      }
   }

   @Override
   protected final String getPath() {
      return "v1/traffic/track/refresh";
   }
}
