/* Stand-in for the navigation SDK's coordinate type (com.amap.api.navi.model): a latitude/longitude pair. */
package com.amap.api.navi.model;

public class NaviLatLng {
    private final double latitude;
    private final double longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NaviLatLng && ((NaviLatLng) o).latitude == latitude && ((NaviLatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
