/*
 * Holds one passenger's id and pick-up and drop-off coordinates, which are fixed when it is built,
 * plus two way point indexes and an order status that callers set afterwards through the setters.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/** One passenger of a shared order: pick-up and drop-off points and where they sit among the way points. */
public class UserInfo {
    private final String userId;
    private LatLng startPoint;
    private LatLng endPoint;
    /**
     * Both indexes start at -1 and the constructor never changes them, so -1 means a caller has
     * not yet set that index.
     */
    private int startWayPointIndex = -1;
    private int endWayPointIndex = -1;
    /**
     * Stays 0, Java's default, until setOrderStatus is called.
     */
    private int orderStatus;

    public UserInfo(String userId, LatLng startPoint, LatLng endPoint) {
        this.userId = userId;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public String getUserId() { return userId; }
    public LatLng getStartPoint() { return startPoint; }
    public LatLng getEndPoint() { return endPoint; }
    public int getStartWayPointIndex() { return startWayPointIndex; }
    public void setStartWayPointIndex(int index) { this.startWayPointIndex = index; }
    public int getEndWayPointIndex() { return endWayPointIndex; }
    public void setEndWayPointIndex(int index) { this.endWayPointIndex = index; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
}
