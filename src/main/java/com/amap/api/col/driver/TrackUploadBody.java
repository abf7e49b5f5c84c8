package com.amap.api.col.driver;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.List;

/** The fields of one track upload (see TrackUploadRequest.toString for the JSON). */
public class TrackUploadBody {
    public String orderId;
    public int orderStatus;
    public String pathId;
    public int routeType;
    public int naviType;
    public int sessionType;
    /** The car on the route, see RouteCalculator.getRoute. */
    public String route;
    public long routeTime;
    /** "lng,lat;..." of the whole route. */
    public String routePoints;
    /**
     * Sent as "tracks" only when non-null and non-empty.
     */
    public List<LatLng> tracks;
    public int remainDistance;
    public int remainTime;
    public String extra;
    public SCTXRelayOrderInfo relayOrderInfo;
    /** 1 when the relay order is sent for the first time. */
    public int relayFlag;
}
