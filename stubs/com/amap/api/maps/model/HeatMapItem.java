/* Stand-in for the map SDK's heat map cell (com.amap.api.maps.model): the summed weight of the data points around a position. */
package com.amap.api.maps.model;

public final class HeatMapItem {
    private final LatLng center;
    private final double intensity;
    private final int[] indexes;

    HeatMapItem(LatLng center, double intensity, int[] indexes) {
        this.center = center;
        this.intensity = intensity;
        this.indexes = indexes;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getIntensity() {
        return intensity;
    }

    /** Indexes of the data points that make up this cell, in the order they were given. */
    public int[] getIndexes() {
        return indexes.clone();
    }
}
