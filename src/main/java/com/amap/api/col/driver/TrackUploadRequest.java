/*
 * Wraps a TrackUploadBody and writes it as JSON for sending. Primitive fields are always written,
 * zeros included, while null strings, empty tracks and absent relay info are left out.
 */
package com.amap.api.col.driver;

import org.json.JSONObject;

/** One track upload, sent over HTTP by TrackUploadTask or as text over the long link. */
public class TrackUploadRequest {
    private final TrackUploadBody body;

    public TrackUploadRequest(TrackUploadBody body) {
        this.body = body;
    }

    public TrackUploadBody getBody() {
        return body;
    }

    /** The upload as JSON; fields left unset are left out. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null orderId is left out as
            // well.
            json.put("orderId", body.orderId);
            json.put("orderStatus", body.orderStatus);
            // putOpt skips null values; by contrast, the int and long fields written with put
            // always appear, even as 0.
            json.putOpt("pathId", body.pathId);
            json.put("routeType", body.routeType);
            json.put("naviType", body.naviType);
            json.put("sessionType", body.sessionType);
            json.putOpt("route", body.route);
            json.put("routeTime", body.routeTime);
            json.putOpt("routePoints", body.routePoints);
            if (body.tracks != null && !body.tracks.isEmpty()) {
                json.put("tracks", CommonUtils.formatLatLngs(body.tracks));
            }
            json.put("remainDistance", body.remainDistance);
            json.put("remainTime", body.remainTime);
            json.putOpt("extra", body.extra);
            // relayFlag is written only together with relayOrderInfo, so without relay info the
            // flag is dropped whatever its value.
            if (body.relayOrderInfo != null) {
                JSONObject relay = new JSONObject();
                relay.put("orderId", body.relayOrderInfo.getOrderId());
                relay.put("startPosition", CommonUtils.formatLatLng(body.relayOrderInfo.getStartPosition()));
                json.put("relayOrderInfo", relay);
                json.put("relayFlag", body.relayFlag);
            }
        } catch (Exception e) {
            // After a failure the JSON built up to that point is still returned, so the text can
            // lack later fields.
            TxLogger.exception(true, body.orderId, "TrackUploadRequest", "toString", "", e);
        }
        return json.toString();
    }
}
