package com.autonavi.business.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * One passenger's order inside a car-sharing trip: where that passenger is picked up and set
 * down.
 */
public class CarPoolingOrder {
    /**
     * Either position may be null when its coordinates were missing or not positive; that point is
     * then left out of the route.
     */
    public final String orderId;
    public final LatLng pickUpPos;
    public final LatLng endPos;

    public CarPoolingOrder(String orderId, LatLng pickUpPos, LatLng endPos) {
        this.orderId = orderId;
        this.pickUpPos = pickUpPos;
        this.endPos = endPos;
    }
}
