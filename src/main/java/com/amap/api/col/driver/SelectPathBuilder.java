package com.amap.api.col.driver;

import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;

public final class SelectPathBuilder {

    public static String buildSelectPath(String selectRouteId, String cmdId, int isReply, int errorCode, String errorDetail, LatLng passengerLocation) {
        // Built by concatenation: IDs and errorDetail are quoted as JSON strings. A null value
        // becomes the text "null" inside quotes.
        String sb = "{" + "\"data\":{" + "\"selectRouteId\":" + JSONObject.quote(String.valueOf(selectRouteId)) + ",";
        if (passengerLocation != null) {
            // Coordinates are sent as JSON strings, not numbers.
            sb += "\"passengerLat\":\"" + passengerLocation.latitude + "\",";
            sb += "\"passengerLng\":\"" + passengerLocation.longitude + "\",";
        }
        return sb + "\"errcode\":" + errorCode + "," + "\"errdetail\":" + JSONObject.quote(String.valueOf(errorDetail)) + "},"
                + "\"isreply\":" + isReply + "," + "\"cmdid\":" + JSONObject.quote(String.valueOf(cmdId)) + "," + "\"dataType\":\"dt_selectpath\"}";
    }
}
