/* Stand-in for the map SDK's area overlay (com.amap.api.maps.model): keeps its outline and colours; remove() takes it off the map. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final AMap map;
    private final String id;
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private float zIndex;
    private boolean visible;

    public Polygon(AMap map, String id, PolygonOptions o) {
        this.map = map;
        this.id = id;
        this.points = new ArrayList<LatLng>(o.points);
        this.strokeWidth = o.strokeWidth;
        this.strokeColor = o.strokeColor;
        this.fillColor = o.fillColor;
        this.zIndex = o.zIndex;
        this.visible = o.visible;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    public void remove() {
        map.removeOverlay(this);
    }
}
