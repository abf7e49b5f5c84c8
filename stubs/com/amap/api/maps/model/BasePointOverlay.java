/* Stand-in for the map SDK's point overlay base (com.amap.api.maps.model): a point on the map that can show an info window. */
package com.amap.api.maps.model;

public abstract class BasePointOverlay {
    public abstract LatLng getPosition();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();

    public abstract void remove();
}
