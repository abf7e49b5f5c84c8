/* Stand-in for the map SDK's heat map layer (com.amap.api.maps.model): keeps its data and answers the summed weight of the cell around a position. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class HeatMapLayer {
    private final AMap map;
    private final String id;
    private final HeatMapLayerOptions options;
    private boolean visible;

    public HeatMapLayer(AMap map, String id, HeatMapLayerOptions options) {
        this.map = map;
        this.id = id;
        this.options = options;
        this.visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public HeatMapLayerOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sums the weights of the data points lying within half a cell (options size, in pixels at the
     * current zoom) of the position. Null when the layer is hidden, the zoom is outside the layer's
     * range or no point is near.
     */
    public HeatMapItem getHeatMapItem(LatLng position) {
        float zoom = map.getCameraPosition().zoom;
        if (!visible || position == null || zoom < options.minZoom || zoom > options.maxZoom) {
            return null;
        }
        // Here the square is centred on the asked position and ignores type and gap, whereas the
        // SDK uses its own grid or hexagon cells.
        double radius = options.size / 2.0 / Projection.pixelsPerDegree(zoom);
        double sum = 0;
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < options.data.size(); i++) {
            LatLng p = options.data.get(i).latLng;
            if (Math.abs(p.latitude - position.latitude) <= radius && Math.abs(p.longitude - position.longitude) <= radius) {
                sum += options.data.get(i).intensity;
                indexes.add(i);
            }
        }
        if (indexes.isEmpty()) {
            return null;
        }
        if (options.maxIntensity > 0) {
            sum = Math.min(sum, options.maxIntensity);
        }
        int[] idx = new int[indexes.size()];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = indexes.get(i);
        }
        return new HeatMapItem(position, sum, idx);
    }

    public void destroy() {
        visible = false;
        map.removeOverlay(this);
    }
}
