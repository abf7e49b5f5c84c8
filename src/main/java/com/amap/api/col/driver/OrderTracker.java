/*
 * Turns each driver-side order action into one log line. Every public method builds a short detail
 * string for its event name and passes it to record, together with the order id, the order state
 * and the driver's position. record adds the current time and logs the line under the order id. A
 * failure while building the line is logged as an exception under the same order id and is not
 * thrown to the caller.
 */
package com.amap.api.col.driver;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.CarInfo;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.WayPointInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * Records what the driver side did with an order (points set, way points, route chosen, navigation
 * opened...) as one JSON line each in the SDK log, with the order state and the driver's position
 * at that moment. The log goes to the server with the rest of the SDK log.
 */
public final class OrderTracker {

    public static void recordCarInfo(Context context, String orderId, int state, LatLng position, CarInfo car) {
        // The detail is vehicle id, plate, type and power type joined by commas. A null car passes
        // a null detail, so the line has no "detail" key.
        record(orderId, state, position, "carInfo", car == null ? null
                : car.getVehicleID() + "," + car.getPlateNumber() + "," + car.getVehicleType() + "," + car.getPowerType());
    }

    public static void recordNaviView(Context context, String orderId, int state, LatLng position) {
        record(orderId, state, position, "naviView", null);
    }

    public static void recordOrderPoints(Context context, String orderId, int state, LatLng position, Poi start, Poi end) {
        // The detail is the start and end coordinates split by ';'. A missing Poi passes null to
        // formatLatLng, so that side reads however that helper renders null.
        record(orderId, state, position, "orderPoints",
                CommonUtils.formatLatLng(start == null ? null : start.getCoordinate()) + ";"
                        + CommonUtils.formatLatLng(end == null ? null : end.getCoordinate()));
    }

    public static void recordRelayOrder(Context context, String orderId, int state, LatLng position, SCTXRelayOrderInfo relay) {
        // The detail is the relay order's id, a comma, then its start position.
        record(orderId, state, position, "relayOrder",
                relay.getOrderId() + "," + CommonUtils.formatLatLng(relay.getStartPosition()));
    }

    public static void recordWayPoints(Context context, String orderId, int state, LatLng position, List<WayPointInfo> wayPoints) {
        StringBuilder sb = new StringBuilder();
        for (WayPointInfo p : wayPoints) {
            // Each entry is "type:position". The ';' goes in only once the builder already holds
            // text, so types 1 and 2 give "1:A;2:B" with no leading separator. An empty list gives
            // "", which is still written as a detail.
            sb.append(sb.length() > 0 ? ";" : "").append(p.getType()).append(':').append(CommonUtils.formatLatLng(p.getPosition()));
        }
        record(orderId, state, position, "wayPoints", sb.toString());
    }

    public static void recordRouteSelect(Context context, String orderId, int state, LatLng position, String routeId) {
        record(orderId, state, position, "routeSelect", routeId);
    }

    public static void recordNaviLaunch(Context context, String orderId, int state, LatLng position, boolean calculate) {
        // The detail is "calculate" when calculate is true, otherwise "keep".
        record(orderId, state, position, "naviLaunch", calculate ? "calculate" : "keep");
    }

    /** A route the passenger chose, restored on the driver side. */
    public static void report(Context context, String orderId, int state, LatLng position, String routeId, int selectType) {
        // The detail is "routeId,selectType"; for example, route "r1" with select type 2 gives
        // "r1,2".
        record(orderId, state, position, "passengerRoute", routeId + "," + selectType);
    }

    private static void record(String orderId, int state, LatLng position, String event, String detail) {
        try {
            JSONObject line = new JSONObject();
            line.put("event", event);
            line.put("state", state);
            line.put("pos", CommonUtils.formatLatLng(position));
            line.put("time", System.currentTimeMillis());
            // A null detail leaves the key out rather than writing a JSON null.
            if (detail != null) {
                line.put("detail", detail);
            }
            // The whole JSON object follows the "track:" prefix as a single log entry keyed by the
            // order id.
            TxLogger.info(true, orderId, "track:" + line);
        } catch (Exception e) {
            // The failure is logged with the event name and is not rethrown, so a recording call
            // never breaks the caller's flow.
            TxLogger.exception(true, orderId, "OrderTracker", event, "", e);
        }
    }
}
