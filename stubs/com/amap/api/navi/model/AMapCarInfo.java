/* Stand-in for the navigation SDK's vehicle description (com.amap.api.navi.model): plate number and vehicle type. */
package com.amap.api.navi.model;

public class AMapCarInfo {
    private String carNumber;
    private String carType;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }
}
