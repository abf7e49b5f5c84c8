package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/** The next (relay) order a driver takes before finishing the current one. */
public class SCTXRelayOrderInfo {
    private final String orderId;
    private final LatLng startPosition;

    public SCTXRelayOrderInfo(String orderId, LatLng startPosition) {
        this.orderId = orderId;
        this.startPosition = startPosition;
    }

    public String getOrderId() { return orderId; }
    public LatLng getStartPosition() { return startPosition; }
}
