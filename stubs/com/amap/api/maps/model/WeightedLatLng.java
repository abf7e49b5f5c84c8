/* Stand-in for the map SDK's weighted heat map point (com.amap.api.maps.model): a position and its weight. */
package com.amap.api.maps.model;

public final class WeightedLatLng {
    public final LatLng latLng;
    public final double intensity;

    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        this.intensity = intensity;
    }

    public WeightedLatLng(LatLng latLng) {
        this(latLng, 1.0);
    }
}
