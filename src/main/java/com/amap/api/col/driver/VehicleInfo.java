/*
 * Holds a vehicle's fields with fixed defaults, serializes them to JSON for uploads, and makes
 * independent copies. LocTraceManager copies vehicles on start and setVehicle, so later edits by
 * the caller do not reach records that are already queued.
 */
package com.amap.api.col.driver;

import org.json.JSONObject;

public final class VehicleInfo implements Cloneable {
    private String vehicleId = "";//车辆ID
    private String city = "010";//区域code
    private int state = 0;
    private int vehicleType = 3;//车辆类型
    private int carryMode = 1;
    private int seats = 5;//车辆座位数
    private int battery;
    private int mileage;//已行驶里程

    /**
     * Delegates to copy, so it never actually throws CloneNotSupportedException.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public final String getVehicleId(){
        return vehicleId;
    }

    public final int getVehicleType(){
        return vehicleType;
    }

    /**
     * The object is assigned before the puts, so if a put fails, the partly filled object is
     * returned rather than null.
     */
    public final JSONObject toJson() {
        JSONObject result = null;

        try {
            JSONObject obj = new JSONObject();
            result = obj;
            obj.put("vehicleID", vehicleId);
            obj.put("city", city);
            obj.put("state", state);
            obj.put("vehicleType", vehicleType);
            obj.put("carryMode", carryMode);
            obj.put("seats", seats);
            obj.put("battery", battery);
            obj.put("mileage", mileage);
        } catch (Throwable e) {
            ErrorReporter3.reportException(e, "VehicleInfo", "toJson");
        }

        return result;
    }

    /**
     * Builds a new instance field by field. Strings are immutable, so sharing them keeps the copy
     * independent. The result of super.clone is discarded, and any failure from it is ignored.
     */
    public final VehicleInfo copy(){
        try {
            super.clone();
        } catch (Throwable t) {
        }

        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.vehicleId = this.vehicleId;
        vehicleInfo.city = this.city;
        vehicleInfo.state = this.state;
        vehicleInfo.vehicleType = this.vehicleType;
        vehicleInfo.carryMode = this.carryMode;
        vehicleInfo.seats = this.seats;
        vehicleInfo.battery = this.battery;
        vehicleInfo.mileage = this.mileage;
        return vehicleInfo;
    }
}
