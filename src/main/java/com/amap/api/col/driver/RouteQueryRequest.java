package com.amap.api.col.driver;

/** Asks for the route the passenger chose for the order, in the navigation engine's route format. */
public class RouteQueryRequest {
    /**
     * Sent as given. A null orderId is not checked here.
     */
    private String orderId;
    /**
     * Both versions go out as decimal strings. Unset ints are sent as 0.
     */
    private int routeSdkVersion;
    private int routeVersion;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public int getRouteSdkVersion() { return routeSdkVersion; }
    public void setRouteSdkVersion(int version) { this.routeSdkVersion = version; }
    public int getRouteVersion() { return routeVersion; }
    public void setRouteVersion(int version) { this.routeVersion = version; }
}
