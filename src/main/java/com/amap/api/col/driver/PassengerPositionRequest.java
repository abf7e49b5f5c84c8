package com.amap.api.col.driver;

/** Asks where the passenger of the order is. */
public class PassengerPositionRequest {
    private final String orderId;

    public PassengerPositionRequest(String orderId) {
        // Stored as given, with no check.
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
