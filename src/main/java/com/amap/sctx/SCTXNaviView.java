package com.amap.sctx;

import android.content.Context;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polyline;

/**
 * A navigation screen for the order: a map on which the route controller draws the shared route,
 * shown or hidden as a whole, and a view mode (0 following the car, 1 overview).
 */
public class SCTXNaviView extends FrameLayout {
    /**
     * The map fills the whole view; the route controller draws on getMap().
     */
    private final MapView mapView;
    private RouteOverlayOptions overlayOptions;
    private boolean routeOverlayVisible = true;
    private int viewMode;

    public SCTXNaviView(Context context) {
        super(context);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    /**
     * The options object is kept as given, not copied.
     */
    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        overlayOptions = options;
    }

    public RouteOverlayOptions getRouteOverlayOptions() {
        return overlayOptions;
    }

    /** Shows or hides the route lines drawn on the map. */
    public void setRouteOverlayVisible(boolean visible) {
        // Every polyline already on the map is changed, not only route lines.
        routeOverlayVisible = visible;
        for (Polyline line : getMap().getPolylines()) {
            line.setVisible(visible);
        }
    }

    public boolean isRouteOverlayVisible() {
        return routeOverlayVisible;
    }

    public void changeViewMode(int mode) {
        viewMode = mode;
    }

    public int getViewMode() {
        return viewMode;
    }
}
