/* Stand-in for the map SDK's line overlay (com.amap.api.maps.model): keeps its points and style; remove() takes it off the map. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private final String id;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private boolean visible;

    public Polyline(AMap map, String id, PolylineOptions o) {
        this.map = map;
        this.id = id;
        this.points = new ArrayList<LatLng>(o.points);
        this.width = o.width;
        this.color = o.color;
        this.zIndex = o.zIndex;
        this.visible = o.visible;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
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
