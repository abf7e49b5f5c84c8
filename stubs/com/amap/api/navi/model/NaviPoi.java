/* Stand-in for the navigation SDK's route end or via point (com.amap.api.navi.model): a name, a position and a POI id. */
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;

public class NaviPoi {
    private final String name;
    private final LatLng coordinate;
    private final String poiId;

    public NaviPoi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiId = poiId;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getPoiId() {
        return poiId;
    }
}
