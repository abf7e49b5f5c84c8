package com.autonavi.ae.route.model;

/**
 * A geographic point; built as (longitude, latitude), the order its callers pass.
 */
public class GeoPoint {
    private final double longitude;
    private final double latitude;

    /**
     * Longitude first, unlike LatLng. Swapping the arguments silently moves the point.
     */
    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
