package com.amap.api.col.driver;

import com.amap.api.maps.model.LatLng;

public final class SelectPathBuilder {

    public static String buildSelectPath(String selectRouteId, String cmdId, int isReply, int errorCode, String errorDetail, LatLng passengerLocation) {
        // Built by plain concatenation: IDs and errorDetail are not escaped. A null errorDetail
        // becomes the text "null" inside quotes.
        String sb = "{" + "\"data\":{" + "\"selectRouteId\":\"" + selectRouteId + "\",";
        if (passengerLocation != null) {
            // Coordinates are sent as JSON strings, not numbers.
            sb += "\"passengerLat\":\"" + passengerLocation.latitude + "\",";
            sb += "\"passengerLng\":\"" + passengerLocation.longitude + "\",";
        }
        return sb + "\"errcode\":" + errorCode + "," + "\"errdetail\":\"" + errorDetail + "\"},"
                + "\"isreply\":" + isReply + "," + "\"cmdid\":\"" + cmdId + "\"," + "\"dataType\":\"dt_selectpath\"}";
    }
}
