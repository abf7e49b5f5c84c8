/* Stand-in for the map SDK's heat map description (com.amap.api.maps.model): the data and the look a heat map layer is added with. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HeatMapLayerOptions {
    public static final int TYPE_GRID = 1;
    public static final int TYPE_HEXAGON = 2;

    final List<WeightedLatLng> data = new ArrayList<WeightedLatLng>();
    int size = 2000;
    int gap;
    int type = TYPE_HEXAGON;
    float maxIntensity;
    float minZoom = 3;
    float maxZoom = 20;
    float opacity = 1f;
    float zIndex;
    Gradient gradient;
    boolean visible = true;

    public HeatMapLayerOptions weightedData(Collection<WeightedLatLng> data) {
        this.data.clear();
        this.data.addAll(data);
        return this;
    }

    /** Cell size in screen pixels. */
    public HeatMapLayerOptions size(int size) {
        this.size = size;
        return this;
    }

    public HeatMapLayerOptions gap(int gap) {
        this.gap = gap;
        return this;
    }

    public HeatMapLayerOptions type(int type) {
        this.type = type;
        return this;
    }

    /** Cell intensities are capped at this value; zero means no cap. */
    public HeatMapLayerOptions maxIntensity(float maxIntensity) {
        this.maxIntensity = maxIntensity;
        return this;
    }

    public HeatMapLayerOptions minZoom(float minZoom) {
        this.minZoom = minZoom;
        return this;
    }

    public HeatMapLayerOptions maxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }

    public HeatMapLayerOptions opacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    public HeatMapLayerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public HeatMapLayerOptions gradient(Gradient gradient) {
        this.gradient = gradient;
        return this;
    }

    public HeatMapLayerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public List<WeightedLatLng> getData() {
        return data;
    }

    public float getZIndex() {
        return zIndex;
    }
}
