/*
 * Keeps a single shared bridge between a script layer and an AMap map. Script calls create paints,
 * point items, point, line and polygon overlays and a heat map from JSON, and each gets an int id
 * that later calls use to find it in the id maps. initMap must run before the overlay and camera
 * methods, since they read mSdkMap. initMap also installs listeners that turn map gestures and
 * camera changes into JSON event strings, sent to callbacks registered per event name.
 * onCameraChange records a start position that onCameraChangeFinish compares with the end position
 * to pick gesture and animation codes, while mInMapAnimation keeps camera moves started from code
 * from being reported as gestures.
 */
package com.autonavi.business.ajx3.modules.sdk;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatMapItem;
import com.amap.api.maps.model.HeatMapLayer;
import com.amap.api.maps.model.HeatMapLayerOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.WeightedLatLng;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewOverlay {
    private static final String EVENT_ONENGINEACTIONGESTURE = "onEngineActionGesture";
    private static final String EVENT_ONLINEOVERLAYCLICK = "onLineOverlayClick";
    private static final String EVENT_ONLONGPRESS = "onLongPress";
    private static final String EVENT_ONMAPANIMATIONFINISHED = "onMapAnimationFinished";
    private static final String EVENT_ONMAPLEVELCHANGE = "onMapLevelChange";
    private static final String EVENT_ONMAPTOUCHEVENT = "onMapTouchEvent";
    private static final String EVENT_ONMOTIONFINISHED = "onMotionFinished";
    private static final String EVENT_ONPOINTOVERLAYCLICK = "onPointOverlayClick";
    private static final String EVENT_ONSINGLETAPUP = "onSingleTapUp";
    /**
     * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
     * an instance.
     */
    private static MapViewOverlay sInstance = null;
    /**
     * Camera position from the first onCameraChange after the last finish; null means no move is
     * being tracked, and the finish callback compares against it and then clears it.
     */
    private CameraPosition mCameraPositionAnimStart;
    private HeatMapLayer mHeatMapLayer;
    /**
     * Set by animateTo and setMapCenter before they move the camera; cleared by any map touch, by
     * the camera-finish callback (which then sends no gesture events) and at the end of
     * setMapCenter's wait.
     */
    public boolean mInMapAnimation;
    /**
     * Set by onFling and read at camera finish to report animation type 2 instead of 1 for a move
     * without zoom change; reset after every tracked finish.
     */
    private boolean mIsFling;
    private AMap mSdkMap;
    /**
     * Paint holders by paint id, at most 100, with the least recently used evicted first; the same
     * cache is handed to every PointItem and LineOverlay made here.
     */
    private LruCache<Integer, PaintHolder> mPaintCache = new LruCache<>(100);
    /**
     * Last paint id handed out; it is incremented before use, so the first id after clear() is 1.
     */
    private int mPaintIdx = 0;
    /**
     * Event name to its callbacks; a plain HashMap read from the map listener callbacks and
     * written by addEventListener and removeEventListener.
     */
    private Map<String, List<JsFunctionCallback>> mEventListenerMap = new HashMap();
    /**
     * Overlay id to the zoom range in which it is shown, applied on each camera finish.
     */
    private Map<Integer, Range> mOverlayZoomVisibleMap = new HashMap();
    private Map<Integer, PointOverlay> mPointOverlayMap = new ConcurrentHashMap();
    /**
     * Point items keyed by their own id, whether or not they have been added to a point overlay;
     * pointAddItem and pointAddItems take items from here.
     */
    private Map<Integer, PointItem> mPointItemMap = new ConcurrentHashMap();
    private Map<Integer, LineOverlay> mLineOverlayMap = new ConcurrentHashMap();
    private Map<Integer, PolygonOverlay> mPolygonOverlayMap = new ConcurrentHashMap();
    /**
     * One counter shared by point items, points, lines and polygons, so ids of different kinds do
     * not collide until a reset; findOverlay depends on that when it searches every map with one
     * id.
     */
    private int mOverlayIdx = 0;
    /**
     * True from the first onCameraChange that moves the center until the next finish, so the
     * gesture-start event goes out once per move.
     */
    private boolean mIsMoveStart = false;

    private MapViewOverlay() {
    }

    /**
     * Checks once without the lock and again inside it, so two threads racing on first use still
     * end up sharing one instance.
     */
    public static MapViewOverlay getInstance() {
        if (sInstance == null) {
            synchronized (MapViewOverlay.class) {
                if (sInstance == null) {
                    sInstance = new MapViewOverlay();
                }
            }
        }
        return sInstance;
    }

    public AMap getSDKMap() {
        return this.mSdkMap;
    }

    /**
     * Takes every overlay off the map, resets ids and drops all bookkeeping and listeners.
     */
    public synchronized void clear() {
        clearAllOverlay();
        this.mPaintCache.evictAll();
        // Both counters go back to 0, so ids held from before clear() may be handed out again to
        // new objects.
        this.mPaintIdx = 0;
        this.mEventListenerMap.clear();
        this.mOverlayIdx = 0;
    }

    /**
     * A null map is ignored and any earlier map is kept. Each setter replaces the listener of its
     * kind on the map, so calling this again with the same map rebinds it rather than stacking
     * listeners.
     */
    public void initMap(final AMap aMap) {
        if (aMap != null) {
            this.mSdkMap = aMap;
            this.mSdkMap.setAMapGestureListener(new AMapGestureListener() {

                
                public void onLongPress(float f, float f2) {
                    // Long press and single tap pass raw screen coordinates to every listener as
                    // {"params":{"engineId":1,"x":..,"y":..},"eventName":..}.
                    List list = (List) MapViewOverlay.this.mEventListenerMap.get("onLongPress");
                    if (list != null) {
                        for (JsFunctionCallback callback : (List<JsFunctionCallback>) list) {
                            callback.callback(MapViewOverlay.this.getEventJsonStrPos(f, f2, "onLongPress"));
                        }
                    }
                }

                
                public void onDoubleTap(float f, float f2) {
                }

                
                public void onSingleTap(float f, float f2) {
                    List list = (List) MapViewOverlay.this.mEventListenerMap.get(MapViewOverlay.EVENT_ONSINGLETAPUP);
                    if (list != null) {
                        for (JsFunctionCallback callback : (List<JsFunctionCallback>) list) {
                            callback.callback(MapViewOverlay.this.getEventJsonStrPos(f, f2, MapViewOverlay.EVENT_ONSINGLETAPUP));
                        }
                    }
                }

                
                public void onFling(float f, float f2) {
                    // A fling only sets the flag; onCameraChangeFinish consumes it when choosing
                    // the animation type.
                    MapViewOverlay.this.mIsFling = true;
                }

                
                public void onScroll(float f, float f2) {
                }

                
                public void onDown(float f, float f2) {
                }

                
                public void onUp(float f, float f2) {
                }

                
                public void onMapStable() {
                }
            });
            this.mSdkMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                @Override 
                public void onTouch(MotionEvent motionEvent) {
                    // Any touch clears the flag, so a move the user takes over from a code
                    // animation is reported as a gesture when it finishes.
                    MapViewOverlay.this.mInMapAnimation = false;
                }
            });
            this.mSdkMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override 
                public boolean onMarkerClick(Marker marker) {
                    List list = (List) MapViewOverlay.this.mEventListenerMap.get(MapViewOverlay.EVENT_ONPOINTOVERLAYCLICK);
                    if (list != null) {
                        for (JsFunctionCallback callback : (List<JsFunctionCallback>) list) {
                            // The marker's map position is turned into screen pixels so click
                            // events share the coordinate format of tap events.
                            Point screenLocation = MapViewOverlay.this.mSdkMap.getProjection().toScreenLocation(marker.getPosition());
                            callback.callback(MapViewOverlay.this.getEventJsonStrPos(screenLocation.x, screenLocation.y, MapViewOverlay.EVENT_ONPOINTOVERLAYCLICK));
                        }
                    }
                    // Returning true tells the map the click was handled here.
                    return true;
                }
            });
            this.mSdkMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override 
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Rechecks every stored zoom range against the current zoom and shows or hides
                    // the matching overlay; ids with no overlay are skipped but keep their range.
                    if (MapViewOverlay.this.mOverlayZoomVisibleMap != null) {
                        for (Integer num : MapViewOverlay.this.mOverlayZoomVisibleMap.keySet()) {
                            IOverlay findOverlay = MapViewOverlay.this.findOverlay(num.intValue());
                            if (findOverlay != null) {
                                if (MapViewOverlay.this.mOverlayZoomVisibleMap.get(num).inRange(MapViewOverlay.this.mSdkMap.getCameraPosition().zoom)) {
                                    findOverlay.show();
                                } else {
                                    findOverlay.hide();
                                }
                            }
                        }
                    }
                    // When zoom, bearing or tilt differ from the tracked start, point overlays
                    // recheck cover at the new center; a pure pan skips this.
                    if (MapViewOverlay.this.mCameraPositionAnimStart != null && !(MapViewOverlay.this.mCameraPositionAnimStart.zoom == cameraPosition.zoom && MapViewOverlay.this.mCameraPositionAnimStart.bearing == cameraPosition.bearing && MapViewOverlay.this.mCameraPositionAnimStart.tilt == cameraPosition.tilt)) {
                        MapViewOverlay.this.setMarkersVisible(cameraPosition.target);
                    }
                    MapViewOverlay.this.mIsMoveStart = false;
                    // A finish of a code-started move clears all tracking state and sends no
                    // events.
                    if (MapViewOverlay.this.mInMapAnimation) {
                        MapViewOverlay.this.mInMapAnimation = false;
                        MapViewOverlay.this.mCameraPositionAnimStart = null;
                        MapViewOverlay.this.mIsFling = false;
                        return;
                    }
                    if (MapViewOverlay.this.mCameraPositionAnimStart != null) {
                        boolean z = MapViewOverlay.this.mCameraPositionAnimStart.zoom < cameraPosition.zoom;
                        boolean z2 = MapViewOverlay.this.mCameraPositionAnimStart.zoom > cameraPosition.zoom;
                        boolean z3 = !MapViewOverlay.this.mCameraPositionAnimStart.target.equals(cameraPosition.target);
                        boolean z4 = MapViewOverlay.this.mCameraPositionAnimStart.bearing != cameraPosition.bearing;
                        boolean z5 = MapViewOverlay.this.mCameraPositionAnimStart.tilt != cameraPosition.tilt;
                        // Takes the first match: zoom in 1, zoom out 2, center moved 3, rotated 5,
                        // tilted 6, else 0. From zoom 15 to 16 with a pan it is 1, since zoom is
                        // tested first.
                        int i = z ? 1 : z2 ? 2 : z3 ? 3 : z4 ? 5 : z5 ? 6 : 0;
                        // 8 when zoom and bearing both changed, 4 when only zoom changed,
                        // otherwise 2 after a fling or 1. Zoom 15 to 16 at the same bearing gives
                        // 4; a flung pan gives 2. Since i2 is never 0, the block below runs on
                        // every tracked finish.
                        int i2 = ((!z && !z2) || !z4) ? (z || z2) ? 4 : MapViewOverlay.this.mIsFling ? 2 : 1 : 8;
                        if (i != 0 || i2 != 0) {
                            if (i != 0) {
                                List list = (List) MapViewOverlay.this.mEventListenerMap.get(MapViewOverlay.EVENT_ONENGINEACTIONGESTURE);
                                if (list != null) {
                                    for (JsFunctionCallback callback : (List<JsFunctionCallback>) list) {
                                        // gestureState 3 closes the gesture that onCameraChange
                                        // opened with state 1.
                                        callback.callback(MapViewOverlay.this.getEventJsonStrGesture(i, 3, MapViewOverlay.EVENT_ONENGINEACTIONGESTURE));
                                    }
                                }
                            }
                            // The motion-finished event is sent only when the center actually
                            // moved.
                            if (z3) {
                                List list2 = (List) MapViewOverlay.this.mEventListenerMap.get(MapViewOverlay.EVENT_ONMOTIONFINISHED);
                                if (list2 != null) {
                                    for (JsFunctionCallback callback2 : (List<JsFunctionCallback>) list2) {
                                        callback2.callback(MapViewOverlay.this.getEventJsonStrMotion(MapViewOverlay.EVENT_ONMOTIONFINISHED));
                                    }
                                }
                            }
                            if (i2 != 0) {
                                List list3 = (List) MapViewOverlay.this.mEventListenerMap.get(MapViewOverlay.EVENT_ONMAPANIMATIONFINISHED);
                                if (list3 != null) {
                                    for (JsFunctionCallback callback3 : (List<JsFunctionCallback>) list3) {
                                        callback3.callback(MapViewOverlay.this.getEventJsonStrAnim(i2, MapViewOverlay.EVENT_ONMAPANIMATIONFINISHED));
                                    }
                                }
                            }
                            // A level change is sent for a zoom change in either direction; the
                            // payload built by getEventJsonStrLevel is the same for both.
                            if (z || z2) {
                                List list4 = (List) MapViewOverlay.this.mEventListenerMap.get(MapViewOverlay.EVENT_ONMAPLEVELCHANGE);
                                if (list4 != null) {
                                    for (JsFunctionCallback callback4 : (List<JsFunctionCallback>) list4) {
                                        callback4.callback(MapViewOverlay.this.getEventJsonStrLevel(MapViewOverlay.EVENT_ONMAPLEVELCHANGE));
                                    }
                                }
                            }
                        }
                        // Clearing the start lets the next onCameraChange begin a fresh record.
                        MapViewOverlay.this.mCameraPositionAnimStart = null;
                        MapViewOverlay.this.mIsFling = false;
                    }
                }

                @Override 
                public void onCameraChange(CameraPosition cameraPosition) {
                    // The first callback of a move records the start; later ones compare against
                    // it and recheck cover when zoom, bearing or tilt changed.
                    if (MapViewOverlay.this.mCameraPositionAnimStart == null) {
                        MapViewOverlay.this.mCameraPositionAnimStart = cameraPosition;
                    } else if (MapViewOverlay.this.mCameraPositionAnimStart.zoom != cameraPosition.zoom || MapViewOverlay.this.mCameraPositionAnimStart.bearing != cameraPosition.bearing || MapViewOverlay.this.mCameraPositionAnimStart.tilt != cameraPosition.tilt) {
                        MapViewOverlay.this.setMarkersVisible(cameraPosition.target);
                    }
                    // The start event is skipped when it was already sent for this move, during a
                    // code move, and while the center has not moved, as in an in-place rotate or
                    // tilt.
                    if (MapViewOverlay.this.mIsMoveStart || MapViewOverlay.this.mInMapAnimation || MapViewOverlay.this.mCameraPositionAnimStart.target.equals(cameraPosition.target)) {
                        return;
                    }
                    MapViewOverlay.this.mIsMoveStart = true;
                    List list = (List) MapViewOverlay.this.mEventListenerMap.get(MapViewOverlay.EVENT_ONENGINEACTIONGESTURE);
                    if (list != null) {
                        for (JsFunctionCallback callback : (List<JsFunctionCallback>) list) {
                            // gestureType 3 with gestureState 1 marks the start of a drag.
                            callback.callback(MapViewOverlay.this.getEventJsonStrGesture(3, 1, MapViewOverlay.EVENT_ONENGINEACTIONGESTURE));
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the list on first use for an event name; a callback that is already present by
     * equals() is not added again, so it fires once per event.
     */
    public void addEventListener(String str, JsFunctionCallback jsFunctionCallback) {
        List<JsFunctionCallback> list = this.mEventListenerMap.get(str);
        if (list == null) {
            list = new ArrayList<>();
            this.mEventListenerMap.put(str, list);
        }
        if (!list.contains(jsFunctionCallback)) {
            list.add(jsFunctionCallback);
        }
    }

    /**
     * Drops every callback for the event name at once; single callbacks cannot be removed.
     */
    public void removeEventListener(String str) {
        List<JsFunctionCallback> list = this.mEventListenerMap.get(str);
        if (list != null) {
            list.clear();
            this.mEventListenerMap.remove(str);
        }
    }

    /**
     * Asks each point overlay to run checkCoverd against the given center.
     */
    private void setMarkersVisible(LatLng latLng) {
        for (PointOverlay pointOverlay : this.mPointOverlayMap.values()) {
            pointOverlay.checkCoverd(latLng);
        }
    }

    /**
     * Each event builder wraps its fields, always with engineId 1, under "params" next to
     * "eventName" and returns the string; a JSONException is only printed, leaving whatever was
     * already put.
     */
    private Object getEventJsonStrLevel(String str) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2.put("engineId", 1);
            jSONObject2.put("zoomIn", 1);
            jSONObject.put("params", jSONObject2);
            jSONObject.put("eventName", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * animationType carries the code chosen at camera finish; the id and change-content fields are
     * fixed at -1.
     */
    private Object getEventJsonStrAnim(int i, String str) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2.put("engineId", 1);
            jSONObject2.put("animaitonId", -1);
            jSONObject2.put("animationType", i);
            jSONObject2.put("anmChangeContent", -1);
            jSONObject.put("params", jSONObject2);
            jSONObject.put("eventName", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    private Object getEventJsonStrMotion(String str) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2.put("engineId", 1);
            jSONObject2.put("motion", 1);
            jSONObject.put("params", jSONObject2);
            jSONObject.put("eventName", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * gestureType and gestureState come from the caller; hasInertia is always 0 here.
     */
    private Object getEventJsonStrGesture(int i, int i2, String str) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2.put("engineId", 1);
            jSONObject2.put("gestureType", i);
            jSONObject2.put("gestureState", i2);
            jSONObject2.put("hasInertia", 0);
            jSONObject.put("params", jSONObject2);
            jSONObject.put("eventName", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * Search order: point overlays by key, then inside each point overlay through its own
     * findOverlay, then lines the same two ways, then polygons by key only. The first hit wins,
     * and null means no map holds the id.
     */
    public IOverlay findOverlay(int i) {
        IOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay == null) {
            Iterator<PointOverlay> it = this.mPointOverlayMap.values().iterator();
            while (true) {
                if (!it.hasNext()) {
                    pointOverlay = null;
                    break;
                }
                PointOverlay next = it.next();
                pointOverlay = next.findOverlay(i);
                if (pointOverlay != null) {
                    break;
                }
            }
        }
        if (pointOverlay != null) {
            return pointOverlay;
        }
        IOverlay lineOverlay = this.mLineOverlayMap.get(Integer.valueOf(i));
        if (lineOverlay == null) {
            Iterator<LineOverlay> it2 = this.mLineOverlayMap.values().iterator();
            while (true) {
                if (!it2.hasNext()) {
                    lineOverlay = null;
                    break;
                }
                LineOverlay next2 = it2.next();
                lineOverlay = next2.findOverlay(i);
                if (lineOverlay != null) {
                    break;
                }
            }
        }
        return lineOverlay != null ? lineOverlay : this.mPolygonOverlayMap.get(Integer.valueOf(i));
    }

    /**
     * Takes every point, line, polygon and the heat map off the map and forgets them.
     */
    public synchronized void clearAllOverlay() {
        // Each overlay is destroyed so it leaves the map before the maps are emptied.
        for (PointOverlay pointOverlay : this.mPointOverlayMap.values()) {
            pointOverlay.destroy();
        }
        for (LineOverlay lineOverlay : this.mLineOverlayMap.values()) {
            lineOverlay.destroy();
        }
        for (PolygonOverlay polygonOverlay : this.mPolygonOverlayMap.values()) {
            polygonOverlay.destroy();
        }
        removeHeatmap();
        // Zoom ranges are dropped too, since their ids no longer name anything.
        this.mOverlayZoomVisibleMap.clear();
        this.mPointOverlayMap.clear();
        this.mPointItemMap.clear();
        this.mLineOverlayMap.clear();
        this.mPolygonOverlayMap.clear();
    }

    private Object getEventJsonStrPos(float f, float f2, String str) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2.put("engineId", 1);
            jSONObject2.put("x", f);
            jSONObject2.put("y", f2);
            jSONObject.put("params", jSONObject2);
            jSONObject.put("eventName", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * The id is incremented and returned even when decodeJsonStr fails, but then nothing is
     * cached, so later lookups of that id find no paint. The double is passed on as a flag that is
     * true only for exactly 1.0.
     */
    public int paintCreate(IAjxContext iAjxContext, String str, double d, String str2, String str3) {
        this.mPaintIdx++;
        PaintHolder paintHolder = new PaintHolder(str, d == 1.0d, this.mPaintIdx);
        if (paintHolder.decodeJsonStr(str3)) {
            this.mPaintCache.put(Integer.valueOf(this.mPaintIdx), paintHolder);
        }
        // A non-empty str2 without "png" is treated as a node id, and that node's snapshot becomes
        // the paint's image.
        if (!TextUtils.isEmpty(str2) && !str2.contains("png")) {
            paintHolder.setUseNodeSnapshot(iAjxContext, iAjxContext.getJsContext().snapShotFromNodeID(str2));
        }
        return this.mPaintIdx;
    }

    /**
     * Unknown or already evicted ids do nothing; otherwise the holder is freed before it leaves
     * the cache.
     */
    public void paintDestroy(int i) {
        PaintHolder paintHolder = this.mPaintCache.get(Integer.valueOf(i));
        if (paintHolder != null) {
            paintHolder.free();
            this.mPaintCache.remove(Integer.valueOf(i));
        }
    }

    /**
     * Takes longitude first and latitude second, since LatLng is built as (d2, d), which is the
     * reverse of setMapCenter. The flag is set first so the resulting finish stays silent.
     */
    public void animateTo(double d, double d2) {
        this.mInMapAnimation = true;
        this.mSdkMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(d2, d)), null);
    }

    /**
     * Takes latitude first. The move is skipped when both coordinates are within 1e-6 degrees of
     * the current center; for example, 39.9 against 39.9000004 differs by 4e-7, so nothing moves.
     */
    public void setMapCenter(double d, double d2) {
        double d3 = this.mSdkMap.getCameraPosition().target.latitude;
        double d4 = this.mSdkMap.getCameraPosition().target.longitude;
        if (!(Math.abs(d3 - d) < 1.0E-6d) || !(Math.abs(d4 - d2) < 1.0E-6d)) {
            this.mInMapAnimation = true;
            // moveCamera jumps without animating; the flag marks the change as code-driven for the
            // finish callback.
            this.mSdkMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(d, d2)));
            // wait up to 20 x 5 ms for the camera change callback to end the animation
            int i2 = 0;
            while (i2 < 20) {
                try {
                    Thread.sleep(5);
                    if (!this.mInMapAnimation) {
                        break;
                    }
                    i2++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    i2++;
                }
            }
            // Cleared even on timeout so the flag never outlives this call.
            this.mInMapAnimation = false;
        }
    }

    /**
     * Consumes an id even when decoding fails and returns -1 then. A stored item belongs to no
     * overlay until pointAddItem or pointAddItems attaches it.
     */
    public int pointItemCreate(String str) {
        int i;
        this.mOverlayIdx++;
        PointItem pointItem = new PointItem(this.mSdkMap, this.mOverlayIdx, this.mPaintCache);
        if (pointItem.decodeJsonStr(str)) {
            this.mPointItemMap.put(Integer.valueOf(this.mOverlayIdx), pointItem);
            i = this.mOverlayIdx;
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * Stops at the first point overlay that reports it destroyed the item. The id is removed from
     * mPointItemMap either way, so an unattached item is simply forgotten.
     */
    public void pointItemDestroy(int i) {
        Iterator<PointOverlay> it = this.mPointOverlayMap.values().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().destroyPointItem(i)) {
                break;
            }
        }
        this.mPointItemMap.remove(Integer.valueOf(i));
    }

    /**
     * i is the overlay id and i2 the item id; i3 of 0 shows the item and any other value hides it.
     */
    public void pointItemHide(int i, int i2, int i3) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            pointOverlay.setPointItemVisible(i2, i3 == 0);
        }
    }

    public void pointItemUpdate(int i, int i2, String str) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            pointOverlay.updatePointItem(i2, str);
        }
    }

    /**
     * Looks the item up by its own id, so this works whether or not it is attached to an overlay.
     */
    public void pointItemSetPosition(int i, double d, double d2, double d3, int i2) {
        PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i));
        if (pointItem != null) {
            pointItem.setPosition(d, d2, d3);
        }
    }

    /**
     * Returns the first two values of getPosition boxed as Doubles, or null for an unknown id.
     */
    public Object[] pointItemGetPosition(int i, int i2) {
        PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i));
        if (pointItem != null) {
            double[] position = pointItem.getPosition();
            return new Object[]{Double.valueOf(position[0]), Double.valueOf(position[1])};
        }
        return null;
    }

    public void pointItemSetAngle(int i, double d) {
        PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i));
        if (pointItem != null) {
            pointItem.setAngle(d);
        }
    }

    /**
     * -1.0 stands for an unknown id.
     */
    public double pointItemGetAngle(int i) {
        PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i));
        if (pointItem != null) {
            return pointItem.getAngle();
        }
        return -1.0d;
    }

    public void pointItemSetPriority(int i, int i2) {
        PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i));
        if (pointItem != null) {
            pointItem.setPriority(i2);
        }
    }

    /**
     * -1 stands for an unknown id.
     */
    public int pointItemGetPriority(int i) {
        PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i));
        return pointItem == null ? -1 : pointItem.getPriority();
    }

    /**
     * The decode result is not checked, so the overlay is stored and its id returned either way;
     * unlike lines and polygons it is not shown here.
     */
    public int pointCreate(String str) {
        this.mOverlayIdx++;
        PointOverlay pointOverlay = new PointOverlay(this.mSdkMap, this.mOverlayIdx);
        pointOverlay.decodeJsonStr(str);
        this.mPointOverlayMap.put(Integer.valueOf(this.mOverlayIdx), pointOverlay);
        return this.mOverlayIdx;
    }

    /**
     * The item ids are read before destroy() so those items can be dropped from mPointItemMap
     * afterwards.
     */
    public void pointDestroy(int i) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            this.mPointOverlayMap.remove(Integer.valueOf(i));
            List<Integer> allPointItemId = pointOverlay.getAllPointItemId();
            pointOverlay.destroy();
            for (Integer num : allPointItemId) {
                this.mPointItemMap.remove(Integer.valueOf(num.intValue()));
            }
        }
    }

    /**
     * An unknown overlay id or item id makes this do nothing.
     */
    public void pointAddItem(int i, int i2) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i2));
            if (pointItem != null) {
                pointOverlay.addPointItem(pointItem);
            }
        }
    }

    /**
     * Unknown item ids in the array are skipped one at a time while the others are still added.
     */
    public void pointAddItems(int i, int[] iArr) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            for (int i2 : iArr) {
                PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i2));
                if (pointItem != null) {
                    pointOverlay.addPointItem(pointItem);
                }
            }
        }
    }

    /**
     * Passes the four coordinates and the int straight to the item's move animation in the same
     * order.
     */
    public void pointItemAddSmoothMoveAnimation(int i, double d, double d2, double d3, double d4, int i2) {
        PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i));
        if (pointItem != null) {
            pointItem.startMoveAnimation(d, d2, d3, d4, i2);
        }
    }

    public void pointItemAddRotateAnimation(int i, double d, double d2, int i2, int i3) {
        PointItem pointItem = this.mPointItemMap.get(Integer.valueOf(i));
        if (pointItem != null) {
            pointItem.startRotateAnimation(d, d2, i2, i3);
        }
    }

    /**
     * The item leaves only the overlay and stays in mPointItemMap, so item calls by id still find
     * it.
     */
    public void pointRemoveItem(int i, int i2) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            pointOverlay.removePointItem(i2);
        }
    }

    public void pointRemoveItems(int i, int[] iArr) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            for (int i2 : iArr) {
                pointOverlay.removePointItem(i2);
            }
        }
    }

    /**
     * Reads three ints under "phih", "phnh" and "phbh", each -1 when absent; text that is not JSON
     * is printed and nothing is highlighted.
     */
    public void pointHighlight(int i, int i2, String str) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                pointOverlay.highLightPointItem(i2, jSONObject.optInt("phih", -1), jSONObject.optInt("phnh", -1), jSONObject.optInt("phbh", -1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void pointUnHighlight(int i, int i2, String str) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        if (pointOverlay != null) {
            pointOverlay.unHighlightPointItem(i2);
        }
    }

    /**
     * -1 stands for an unknown overlay id.
     */
    public int pointGetHighlightedItem(int i) {
        PointOverlay pointOverlay = this.mPointOverlayMap.get(Integer.valueOf(i));
        return pointOverlay == null ? -1 : pointOverlay.getHighLightItem();
    }

    public int lineCreate(String str) {
        int i;
        this.mOverlayIdx++;
        LineOverlay lineOverlay = new LineOverlay(this.mSdkMap, this.mOverlayIdx, this.mPaintCache);
        // Only a line that decodes is shown at once and stored for later calls.
        if (lineOverlay.decodeJsonStr(str)) {
            lineOverlay.show();
            this.mLineOverlayMap.put(Integer.valueOf(this.mOverlayIdx), lineOverlay);
            i = this.mOverlayIdx;
        } else {
            i = this.mOverlayIdx;
        }
        return i;
    }

    /**
     * Destroyed first so it leaves the map, then forgotten; unknown ids do nothing.
     */
    public void lineDestroy(int i) {
        LineOverlay lineOverlay = this.mLineOverlayMap.get(Integer.valueOf(i));
        if (lineOverlay != null) {
            lineOverlay.destroy();
            this.mLineOverlayMap.remove(Integer.valueOf(i));
        }
    }

    public void lineRemoveItem(int i, int i2) {
        LineOverlay lineOverlay = this.mLineOverlayMap.get(Integer.valueOf(i));
        if (lineOverlay != null) {
            lineOverlay.removeLineItem(i2);
        }
    }

    /**
     * Returns the first two values of getLineBound boxed, or null for an unknown line id.
     */
    public Object[] getlineBound(int i) {
        LineOverlay lineOverlay = this.mLineOverlayMap.get(Integer.valueOf(i));
        if (lineOverlay != null) {
            double[] lineBound = lineOverlay.getLineBound();
            return new Object[]{Double.valueOf(lineBound[0]), Double.valueOf(lineBound[1])};
        }
        return null;
    }

    /**
     * The polygon is shown and stored whatever decodeJsonStr reports.
     */
    public int polygonCreate(String str) {
        this.mOverlayIdx++;
        PolygonOverlay polygonOverlay = new PolygonOverlay(this.mSdkMap, this.mOverlayIdx);
        polygonOverlay.decodeJsonStr(str);
        polygonOverlay.show();
        this.mPolygonOverlayMap.put(Integer.valueOf(this.mOverlayIdx), polygonOverlay);
        return this.mOverlayIdx;
    }

    public void polygonDestroy(int i) {
        PolygonOverlay polygonOverlay = this.mPolygonOverlayMap.get(Integer.valueOf(i));
        if (polygonOverlay != null) {
            polygonOverlay.destroy();
            this.mPolygonOverlayMap.remove(Integer.valueOf(i));
        }
    }

    /**
     * The limit takes effect at the next camera finish, not now. With no entry yet, a Range is
     * created with only the maximum from d; otherwise the max field is changed in place, so an
     * earlier minimum is kept.
     */
    public void overlayMaxDisplayLevel(int i, double d) {
        if (this.mOverlayZoomVisibleMap == null) {
            this.mOverlayZoomVisibleMap = new HashMap();
        }
        Range range = this.mOverlayZoomVisibleMap.get(Integer.valueOf(i));
        if (range == null) {
            this.mOverlayZoomVisibleMap.put(Integer.valueOf(i), new Range(Double.MIN_VALUE, d));
        } else {
            range.max = d;
        }
    }

    /**
     * Mirrors overlayMaxDisplayLevel: it creates a Range with the minimum from d, or sets the min
     * field in place to keep an earlier maximum.
     */
    public void overlayMinDisplayLevel(int i, double d) {
        if (this.mOverlayZoomVisibleMap == null) {
            this.mOverlayZoomVisibleMap = new HashMap();
        }
        Range range = this.mOverlayZoomVisibleMap.get(Integer.valueOf(i));
        if (range == null) {
            this.mOverlayZoomVisibleMap.put(Integer.valueOf(i), new Range(d, Double.MAX_VALUE));
        } else {
            range.min = d;
        }
    }

    /**
     * "weight_data" and "colors" are required, since getJSONArray throws without them; each point
     * reads "latitude", "longitude" and an int "count".
     */
    public void addHeatmap(String str) {
        HeatMapLayerOptions heatMapLayerOptions;
        try {
            JSONObject jSONObject = new JSONObject(str);
            JSONArray jSONArray = jSONObject.getJSONArray("weight_data");
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                arrayList.add(new WeightedLatLng(new LatLng(jSONObject2.optDouble("latitude"), jSONObject2.optDouble("longitude")), jSONObject2.optInt("count")));
            }
            // -1 means no "max_intensity" was given, and the options keep their own default.
            int optInt = jSONObject.optInt("max_intensity", -1);
            JSONArray jSONArray2 = jSONObject.getJSONArray("colors");
            int[] iArr = new int[jSONArray2.length()];
            for (int i2 = 0; i2 < iArr.length; i2++) {
                iArr[i2] = Color.parseColor(jSONArray2.getString(i2));
            }
            float[] fArr = new float[iArr.length];
            JSONArray optJSONArray = jSONObject.optJSONArray("start_points");
            // Without "start_points" of matching length, stops are spaced evenly from 0: four
            // colors give 0, 0.25, 0.5 and 0.75.
            if (optJSONArray == null || optJSONArray.length() != fArr.length) {
                for (int i3 = 0; i3 < fArr.length; i3++) {
                    fArr[i3] = (((float) i3) * 1.0f) / ((float) fArr.length);
                }
            } else {
                for (int i4 = 0; i4 < fArr.length; i4++) {
                    fArr[i4] = (float) optJSONArray.getDouble(i4);
                }
            }
            // Defaults when keys are missing: size 200, gap 0, type 2, opacity 0.85; min and max
            // zoom are set only when present.
            int optInt2 = jSONObject.optInt("size", 200);
            int optInt3 = jSONObject.optInt("gap", 0);
            int optInt4 = jSONObject.optInt("min_zoom", -1);
            int optInt5 = jSONObject.optInt("max_zoom", -1);
            int optInt6 = jSONObject.optInt("type", 2);
            float optDouble = (float) jSONObject.optDouble("opacity", 0.85d);
            HeatMapLayerOptions heatMapLayerOptions2 = new HeatMapLayerOptions();
            heatMapLayerOptions2.weightedData(arrayList);
            if (optInt != -1) {
                heatMapLayerOptions2.maxIntensity(optInt);
            }
            heatMapLayerOptions2.gradient(new Gradient(iArr, fArr));
            heatMapLayerOptions2.size(optInt2);
            heatMapLayerOptions2.gap(optInt3);
            if (optInt4 != -1) {
                heatMapLayerOptions2.minZoom(optInt4);
            }
            if (optInt5 != -1) {
                heatMapLayerOptions2.maxZoom(optInt5);
            }
            heatMapLayerOptions2.opacity(optDouble);
            heatMapLayerOptions2.type(optInt6);
            // A fixed zIndex of 1 is used for every heat map layer.
            heatMapLayerOptions2.zIndex(1.0f);
            heatMapLayerOptions = heatMapLayerOptions2;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            heatMapLayerOptions = null;
        }
        if (heatMapLayerOptions != null) {
            if (this.mHeatMapLayer != null && this.mHeatMapLayer.isVisible()) {
                this.mHeatMapLayer.destroy();
            }
            // The new layer becomes the one that getHeatmapValue and removeHeatmap act on.
            this.mHeatMapLayer = this.mSdkMap.addHeatMapLayer(heatMapLayerOptions);
        }
    }

    /**
     * Returns {"count":n} with the cell intensity cut to an int, so 3.7 gives 3, and 0 when there
     * is no layer or no cell there. It returns "" when the input is not JSON or lacks "latitude"
     * or "longitude".
     */
    public String getHeatmapValue(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            double d = jSONObject.getDouble("latitude");
            double d2 = jSONObject.getDouble("longitude");
            JSONObject jSONObject2 = new JSONObject();
            int i = 0;
            if (this.mHeatMapLayer != null) {
                HeatMapItem heatMapItem = this.mHeatMapLayer.getHeatMapItem(new LatLng(d, d2));
                if (heatMapItem != null) {
                    i = (int) heatMapItem.getIntensity();
                }
            }
            jSONObject2.put("count", i);
            return jSONObject2.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Nulling the field makes getHeatmapValue report 0 until a new layer is added.
     */
    public void removeHeatmap() {
        if (this.mHeatMapLayer != null) {
            this.mHeatMapLayer.destroy();
            this.mHeatMapLayer = null;
        }
    }
}
