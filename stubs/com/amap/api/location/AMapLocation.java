/* Stand-in for the location SDK's fix (com.amap.api.location): an android Location with the SDK's error code,
 * error texts and source type. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int LOCATION_TYPE_GPS = 1;
    /**
     * In the SDK, a wifi fix has type 5 and a cell fix type 6, so these two values differ from the
     * SDK's.
     */
    public static final int LOCATION_TYPE_WIFI = 2;
    public static final int LOCATION_TYPE_CELL = 3;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String locationDetail = "";
    private int locationType = LOCATION_TYPE_GPS;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
        if (location instanceof AMapLocation) {
            AMapLocation other = (AMapLocation) location;
            errorCode = other.errorCode;
            errorInfo = other.errorInfo;
            locationDetail = other.locationDetail;
            locationType = other.locationType;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    @Override
    public AMapLocation clone() {
        return new AMapLocation(this);
    }
}
