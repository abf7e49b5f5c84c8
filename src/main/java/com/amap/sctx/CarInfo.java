/*
 * Holds the order's vehicle. The id and plate are fixed at construction, while type, power type
 * and city are optional settable fields that default to 0, 0 and null.
 */
package com.amap.sctx;

/** The driver's vehicle as the order describes it. */
public class CarInfo {
    private String vehicleID;
    private String plateNumber;
    private int vehicleType;
    /** 0 fuel, 1 electric, 2 hybrid. */
    private int powerType;
    private String city;

    /**
     * No checks are made; both values are stored exactly as given, null included.
     */
    public CarInfo(String vehicleID, String plateNumber) {
        this.vehicleID = vehicleID;
        this.plateNumber = plateNumber;
    }

    public String getVehicleID() { return vehicleID; }
    public String getPlateNumber() { return plateNumber; }
    public int getVehicleType() { return vehicleType; }
    public void setVehicleType(int vehicleType) { this.vehicleType = vehicleType; }
    public int getPowerType() { return powerType; }
    public void setPowerType(int powerType) { this.powerType = powerType; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
