/*
 * Identifies one order. Type and id are final and set once in the constructor. Service id, car and
 * passenger are attached afterwards through setters and stay null until then.
 */
package com.amap.sctx;

/** Identity of an order: its type (0 single, 1 shared), id, service id, car and (shared) passenger. */
public class OrderProperty {
    /**
     * Final, so an order's type cannot change later; a different type needs a new OrderProperty.
     */
    private final int orderType;
    private final String orderId;
    private String serviceId;
    private CarInfo carInfo;
    private UserInfo userInfo;

    public OrderProperty(int orderType, String orderId) {
        this.orderType = orderType;
        this.orderId = orderId;
    }

    public int getOrderType() { return orderType; }
    public String getOrderId() { return orderId; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public CarInfo getCarInfo() { return carInfo; }
    public void setCarInfo(CarInfo carInfo) { this.carInfo = carInfo; }
    public UserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }
}
