/*
 * Asks the server where an order's passenger is. The base request sends the order id as a
 * parameter to the queryUser path, and parseResult turns the JSON reply into a result packet.
 */
package com.amap.api.col.driver;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** GET v1/traffic/track/queryUser?orderId; the answer's "data" holds "location" as "lng,lat". */
public final class PassengerPositionTask extends KeyedNetRequest<PassengerPositionRequest, DriverResultPacket> {

    public PassengerPositionTask(Context context, PassengerPositionRequest request) {
        super(context, request);
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("orderId", data.getOrderId());
    }

    @Override
    protected DriverResultPacket parseResult(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        DriverResultPacket packet = new DriverResultPacket();
        // optInt and optString give 0 and "" when a key is absent, so a reply without them reads
        // as code 0 with an empty message.
        packet.errorCode = json.optInt("errcode");
        packet.errorMessage = json.optString("errmsg");
        JSONObject position = json.optJSONObject("data");
        // routeResult is set only when "data" is a JSON object; otherwise it is left as the new
        // packet holds it.
        if (position != null) {
            packet.routeResult = CommonUtils.parseMilesInfo(position);
        }
        return packet;
    }

    @Override
    protected String getPath() {
        return "v1/traffic/track/queryUser";
    }
}
