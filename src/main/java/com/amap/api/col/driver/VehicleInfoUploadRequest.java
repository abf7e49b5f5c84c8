/*
 * Uploads a batch of vehicle states as plain JSON. getEntityBytes builds the body from the
 * UploadBody inside VehicleUploadParams, the query carries only the API key, the only header is a
 * JSON content type, and parseResult maps errcode, errmsg and errdetail into a
 * VehicleUploadResult. Unlike the other upload requests here, the body is not encrypted and
 * productMode is set to true.
 */
package com.amap.api.col.driver;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class VehicleInfoUploadRequest extends BaseNetRequest {
   private byte[] entityBytes = null;

   @Override
   protected final Object parseResult(String response) throws Throwable {
      JSONObject json = new JSONObject(response);
      // A reply without errcode leaves code -1 with an empty message and detail.
      int code = -1;
      String message = "";
      String detail = "";
      if (json.has("errcode")) {
         code = json.optInt("errcode");
         message = json.optString("errmsg");
         detail = json.optString("errdetail");
      }

      VehicleUploadResult result = new VehicleUploadResult();
      result.code = code;
      result.message = message;
      result.detail = detail;
      return result;
   }

   public VehicleInfoUploadRequest(Context context, VehicleUploadParams params) {
      super(context, params);
      this.useGet = true;
      this.productMode = true;
   }

   @Override
   public final Map<String, String> buildParams() {
      Map<String, String> params = new HashMap<>(8);
      params.put("key", ApiKeyProvider.getKey(this.context));
      return params;
   }

   @Override
   public final Map<String, String> getRequestHead() {
      Map<String, String> headers = new HashMap<>(8);
      // Matches the body, which is sent as unencrypted UTF-8 JSON.
      headers.put("Content-Type", "application/json;charset=UTF-8");
      return headers;
   }

   @Override
   public final byte[] getEntityBytes() {
      // Builds the body under the object's lock. The result has the form {"msgid": "...","type":
      // "...","time": N,"key": "...","data": {"vehicles": [{...},{...}]}}.
      synchronized (this) {
         byte[] bytes;
         if (this.entityBytes != null) {
            bytes = this.entityBytes;
         } else {
            try {
               StringBuilder body = new StringBuilder();
               StringBuilder part = new StringBuilder("{\"msgid\": \"");
               part.append(((VehicleUploadParams)this.data).getBody().msgId);
               part.append("\",");
               body.append(part.toString());
               part = new StringBuilder("\"type\": \"");
               part.append(((VehicleUploadParams)this.data).getBody().type);
               part.append("\",");
               body.append(part.toString());
               // time is written without quotes, unlike msgid, type and key.
               part = new StringBuilder("\"time\": ");
               part.append(((VehicleUploadParams)this.data).getBody().time);
               part.append(",");
               body.append(part.toString());
               part = new StringBuilder("\"key\": \"");
               part.append(((VehicleUploadParams)this.data).getBody().key);
               part.append("\",");
               body.append(part.toString());
               body.append("\"data\": {");
               // The array opens with "[{" before the loop and closes with "}]" after it, so a
               // null or empty list still produces "vehicles": [{}].
               body.append("\"vehicles\": [{");
               List<VehicleInfo2> vehicles = ((VehicleUploadParams)this.data).getBody().vehicles;
               if (vehicles != null && vehicles.size() > 0) {
                  for (int index = 0; index < vehicles.size(); ++index) {
                     VehicleInfo2 vehicle = vehicles.get(index);
                     // Vehicles after the first are separated by "},{"; for example, two vehicles
                     // give [{first fields},{second fields}].
                     if (index > 0) {
                        body.append("},{");
                     }
                     part = new StringBuilder("\"vehicleID\": \"");
                     part.append(vehicle.vehicleId);
                     part.append("\",");
                     body.append(part.toString());
                     // Location is written as longitude then latitude in one string; longitude
                     // 116.4 and latitude 39.9 give "116.4,39.9". A null location throws here and
                     // ends in the catch below.
                     part = new StringBuilder("\"location\": \"");
                     part.append(vehicle.location.longitude);
                     part.append(",");
                     part.append(vehicle.location.latitude);
                     part.append("\",");
                     body.append(part.toString());
                     part = new StringBuilder("\"state\":");
                     part.append(vehicle.state);
                     part.append(",");
                     body.append(part.toString());
                     part = new StringBuilder("\"timestamp\":");
                     part.append(vehicle.timestamp);
                     part.append(",");
                     body.append(part.toString());
                     part = new StringBuilder("\"battery\":");
                     part.append(vehicle.battery);
                     part.append(",");
                     body.append(part.toString());
                     part = new StringBuilder("\"accuracy\":");
                     part.append(vehicle.accuracy);
                     part.append(",");
                     body.append(part.toString());
                     part = new StringBuilder("\"speed\":");
                     part.append(vehicle.speed);
                     part.append(",");
                     body.append(part.toString());
                     part = new StringBuilder("\"direction\":");
                     part.append(vehicle.direction);
                     part.append(",");
                     body.append(part.toString());
                     part = new StringBuilder("\"mileage\":");
                     part.append(vehicle.mileage);
                     part.append(",");
                     body.append(part.toString());
                     part = new StringBuilder("\"vehicleType\":");
                     part.append(vehicle.vehicleType);
                     part.append(",");
                     body.append(part.toString());
                     part = new StringBuilder("\"seats\":");
                     part.append(vehicle.seats);
                     part.append(",");
                     body.append(part.toString());
                     // orderID is the last field of each vehicle, so it has no trailing comma.
                     part = new StringBuilder("\"orderID\": \"");
                     part.append(vehicle.orderId);
                     part.append("\"");
                     body.append(part.toString());
                  }
               }

               // Closes the last vehicle object, the array, data and the outer object.
               body.append("}]}}");
               bytes = body.toString().getBytes("utf-8");
            } catch (Throwable e) {
               TxLogger.exception(true, "", "VehicleInfoUploadHandler", "getEntityBytes", "", e);
               bytes = null;
            }
         }
         return bytes;
      }
   }

   @Override
   protected final String getPath() {
      return "v1/data/vehicle";
   }
}
