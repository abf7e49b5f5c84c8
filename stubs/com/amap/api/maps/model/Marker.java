/* Stand-in for the map SDK's marker (com.amap.api.maps.model): keeps its settings; remove() takes it off the map it was added to. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker extends BasePointOverlay {
    private final AMap map;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float anchorU;
    private float anchorV;
    private float rotateAngle;
    private float zIndex;
    private boolean visible;
    private Object object;
    private boolean removed;

    public Marker(AMap map, String id, MarkerOptions o) {
        this.map = map;
        this.id = id;
        this.position = o.position;
        this.icon = o.icon;
        this.title = o.title;
        this.anchorU = o.anchorU;
        this.anchorV = o.anchorV;
        this.rotateAngle = o.rotateAngle;
        this.zIndex = o.zIndex;
        this.visible = o.visible;
    }

    public String getId() {
        return id;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float angle) {
        this.rotateAngle = angle;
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
        if (!visible) {
            hideInfoWindow();
        }
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public void showInfoWindow() {
        if (!removed && visible) {
            map.showInfoWindow(this);
        }
    }

    @Override
    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    @Override
    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    @Override
    public void remove() {
        if (!removed) {
            removed = true;
            hideInfoWindow();
            map.removeOverlay(this);
        }
    }
}
