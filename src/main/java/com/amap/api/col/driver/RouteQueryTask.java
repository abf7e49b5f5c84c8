/*
 * Turns a RouteQueryRequest into three query parameters, then parses the JSON answer into a
 * SelectRouteResult. A RouteSelection is attached only when the answer carries a chosen route.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.util.Base64;

import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * GET v1/traffic/track/queryRoute?orderId&routeSdkVersion&routeVersion. The answer's "data" holds
 * routeId, selectType, destination ("lng,lat") and routeData (base64); no data means no choice.
 */
public final class RouteQueryTask extends KeyedNetRequest<RouteQueryRequest, SelectRouteResult> {

    public RouteQueryTask(Context context, RouteQueryRequest request) {
        super(context, request);
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("orderId", data.getOrderId());
        params.put("routeSdkVersion", String.valueOf(data.getRouteSdkVersion()));
        params.put("routeVersion", String.valueOf(data.getRouteVersion()));
    }

    @Override
    protected SelectRouteResult parseResult(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        SelectRouteResult result = new SelectRouteResult();
        // optInt gives 0 when errcode is absent, so a missing code reads the same as the success
        // code 0.
        result.code = json.optInt("errcode");
        result.message = json.optString("errmsg");
        JSONObject selected = json.optJSONObject("data");
        // With no data object, or data without routeId, selection stays null, which callers read
        // as no choice made.
        if (selected != null && selected.has("routeId")) {
            RouteSelection selection = new RouteSelection();
            selection.routeId = selected.optString("routeId");
            selection.selectType = selected.optInt("selectType");
            List<LatLng> destination = CommonUtils.parseLatLngs(selected.optString("destination"));
            // Only the first parsed point is kept, and it becomes null when the string yields no
            // point.
            selection.destination = destination.isEmpty() ? null : destination.get(0);
            String routeData = selected.optString("routeData");
            // optString gives "" for a missing key, so absent routeData becomes null rather than
            // an empty array. Malformed base64 throws out of parseResult.
            selection.routeData = routeData.isEmpty() ? null : Base64.decode(routeData, Base64.NO_WRAP);
            result.selection = selection;
        }
        return result;
    }

    @Override
    protected String getPath() {
        return "v1/traffic/track/queryRoute";
    }
}
