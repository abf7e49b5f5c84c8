package com.amap.api.col.driver;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.UserInfo;

/**
 * A passenger of a shared order as the driver sees it. The order status runs 0 waiting for
 * pick-up, 1 on board, 2 dropped off.
 */
public class PassengerStatus extends UserInfo {

    public PassengerStatus(String userId, LatLng startPoint, LatLng endPoint) {
        super(userId, startPoint, endPoint);
    }

    /** One of the passenger's stops was done: moves the passenger to the next status. */
    public void updateStatus() {
        // Capped at 2, so repeated calls go 0, 1, 2, 2.
        setOrderStatus(Math.min(getOrderStatus() + 1, 2));
    }
}
