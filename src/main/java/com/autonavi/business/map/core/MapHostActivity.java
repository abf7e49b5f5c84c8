package com.autonavi.business.map.core;

import com.amap.api.maps.MapView;

/**
 * An activity that shows the map under its pages.
 */
public interface MapHostActivity {

    /**
     * AbstractBasePage.getMapView returns null for a host that does not implement this.
     */
    MapView getMapView();
}
