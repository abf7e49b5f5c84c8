/* Stand-in for the map SDK's map controller (com.amap.api.maps): keeps what was added (markers, lines,
 * areas, heat map layers) so that callers can read it back, keeps the camera that moveCamera/animateCamera
 * set and tells the camera listener of each move, and hands the touches of its MapView to the listeners.
 * It draws nothing; MapView shows a plain placeholder. */
package com.amap.api.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.HeatMapLayer;
import com.amap.api.maps.model.HeatMapLayerOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface ImageInfoWindowAdapter extends InfoWindowAdapter {
        long getInfoWindowUpdateTime();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<HeatMapLayer> heatMapLayers = new ArrayList<HeatMapLayer>();
    private CameraPosition camera;
    private int nextId;
    private boolean myLocationEnabled;
    private boolean loaded;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapTouchListener mapTouchListener;
    private OnMarkerClickListener markerClickListener;
    private AMapGestureListener gestureListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    AMap(MapView mapView, CameraPosition camera) {
        this.mapView = mapView;
        this.camera = camera != null ? camera : new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "Marker" + (nextId++), options);
        markers.add(marker);
        return marker;
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, "Polyline" + (nextId++), options);
        polylines.add(line);
        return line;
    }

    public synchronized Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, "Polygon" + (nextId++), options);
        polygons.add(polygon);
        return polygon;
    }

    public synchronized HeatMapLayer addHeatMapLayer(HeatMapLayerOptions options) {
        HeatMapLayer layer = new HeatMapLayer(this, "HeatMapLayer" + (nextId++), options);
        heatMapLayers.add(layer);
        return layer;
    }

    /** All markers on the map, in the order they were added. */
    public synchronized List<Marker> getMapScreenMarkers() {
        // This lists markers outside the view too, unlike the SDK, which returns only those in the
        // visible area.
        return new ArrayList<Marker>(markers);
    }

    /** All lines on the map, in the order they were added. */
    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** All areas on the map, in the order they were added. */
    public synchronized List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    /** Takes a marker, line, area or heat map layer off the map; called by the overlay's remove(). */
    public synchronized void removeOverlay(Object overlay) {
        if (overlay == infoWindowMarker) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.remove(overlay);
        polylines.remove(overlay);
        polygons.remove(overlay);
        heatMapLayers.remove(overlay);
    }

    public synchronized void clear() {
        hideInfoWindow(infoWindowMarker);
        markers.clear();
        polylines.clear();
        polygons.clear();
        heatMapLayers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, mapView.getWidth(), mapView.getHeight()), true);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The move is applied at once; the callback is told it finished. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // The SDK moves the camera over time before calling onFinish; here the camera jumps at
        // once and onFinish follows in the same call.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    void setCamera(CameraPosition position, boolean finished) {
        camera = new CameraPosition(position.target, Projection.clampZoom(position.zoom), position.tilt, position.bearing);
        OnCameraChangeListener l = cameraChangeListener;
        if (l != null) {
            l.onCameraChange(camera);
            if (finished) {
                l.onCameraChangeFinish(camera);
            }
        }
    }

    void cameraSettled() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This only stores the flag; the SDK also shows the device location layer.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** A listener set after the view was first laid out is told at once. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    void notifyLoaded() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        }
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    OnMapTouchListener getOnMapTouchListener() {
        return mapTouchListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setAMapGestureListener(AMapGestureListener listener) {
        gestureListener = listener;
    }

    AMapGestureListener getGestureListener() {
        return gestureListener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Topmost visible marker whose icon (or a 24-pixel square when it has none) covers the screen point. */
    synchronized Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker m : markers) {
            if (!m.isVisible() || m.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(m.getPosition());
            int w = m.getIcon() != null ? m.getIcon().getWidth() : 24;
            int h = m.getIcon() != null ? m.getIcon().getHeight() : 24;
            float left = p.x - m.getAnchorU() * w;
            float top = p.y - m.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h && (hit == null || m.getZIndex() >= hit.getZIndex())) {
                hit = m;
            }
        }
        return hit;
    }

    /** A tap on a marker goes to the click listener; when it does not consume it, the info window opens. */
    boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        return true;
    }

    /** Builds the marker's window with the adapter (its own window, else its contents) and shows it above the marker. */
    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view != null) {
            infoWindowMarker = marker;
            mapView.showInfoView(view, getProjection().toScreenLocation(marker.getPosition()));
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            infoWindowMarker = null;
            mapView.showInfoView(null, null);
        }
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }
}
