/*
 * Exercises the "ajx.overlay" module against the map view on the main screen. Create calls return
 * integer ids for paints, point layers, point items, lines and polygons, and later calls pass
 * those ids back. Each test first calls openMap, which fills main, map and ctx; call, mapView and
 * markerAt read those fields, so nothing else works before it. Markers are found by latitude among
 * the map's screen markers, since the module hands out no Marker objects. The file also covers
 * heatmaps, route preview, touch gestures reported to script listeners, and the GPS overlay.
 */
package com.autonavi.business.ajx3.modules.sdk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.start.Screens;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The script module "ajx.overlay" drawing on the map of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ModuleSDKOverlayTest {
    /**
     * Set by openMap for each test.
     */
    private AjxContext ctx;
    private NewMapActivity main;
    private AMap map;

    /** Opens the main screen as a later launch does and returns its map. */
    private AMap openMap() {
        // get() on what openMainScreen returns gives the activity itself.
        main = Screens.openMainScreen().get();
        // Idling lets the activity attach its map view before the map is read.
        shadowOf(getMainLooper()).idle();
        map = mapView().getMap();
        ctx = new AjxContext(main, "path://x/page.js", null);
        return map;
    }

    private MapView mapView() {
        // The map view is taken as the first child of the fl_content_view container; the cast
        // fails if the layout puts something else there.
        return (MapView) ((FrameLayout) main.findViewById(R.id.fl_content_view)).getChildAt(0);
    }

    private Object call(String method, Object... args) {
        return Ajx.getInstance().invokeModuleMethod(ctx, "ajx.overlay", method, args);
    }

    /**
     * Matches within 1e-6 degrees and returns the first match; null means no marker there, which
     * later asserts use to prove removal.
     */
    private Marker markerAt(double lat) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void pointsLinesAndPolygonsByTheirIds() throws Exception {
        openMap();
        // Arguments are a colour string, an int, a style JSON and a string; the returned id is
        // what items and lines refer to.
        int paint = (Integer) call("paintCreate", "#FF0000", 0, "{\"lineWidth\":4}", "");
        int point = (Integer) call("pointCreate", "{}");
        int a = (Integer) call("pointItemCreate", "{\"lon\":113.26,\"lat\":23.13,\"paint\":" + paint + "}");
        int b = (Integer) call("pointItemCreate", "{\"lon\":113.27,\"lat\":23.14}");
        // Item ids go in as a JSON array string, e.g. a=3 and b=4 give "[3,4]".
        call("pointAddItems", point, "[" + a + "," + b + "]");
        assertTrue(markerAt(23.13).isVisible());

        // Hiding an item keeps its marker on the map, only invisible, so markerAt still finds it.
        call("overlayHide", a);
        assertFalse(markerAt(23.13).isVisible());
        call("overlayShow", a);
        // After moving, the marker is found at the new latitude 23.20, and the position array read
        // back has longitude first.
        call("pointItemSetPosition", a, 113.30, 23.20, 0, 0);
        assertTrue(markerAt(23.20).isVisible());
        assertEquals(113.30, (Double) ((Object[]) call("pointItemGetPosition", a, 0))[0], 1e-9);
        call("pointItemSetPriority", b, 7);
        assertEquals(7, call("pointItemGetPriority", b));
        // The item's priority becomes the marker's z-index.
        assertEquals(7f, markerAt(23.14).getZIndex(), 0);
        // The highlight paint is passed by id under the key "phih".
        call("pointHighlight", point, b, "{\"phih\":" + paint + "}");
        assertEquals(b, call("pointGetHighlightedItem", point));

        int line = (Integer) call("lineCreate", "{\"items\":[{\"paint\":" + paint + ",\"points\":[[113.2,23.1],[113.3,23.2]]}]}");
        int area = (Integer) call("polygonCreate", "{\"points\":[[113.2,23.1],[113.3,23.1],[113.3,23.2]]}");
        // "#FF0000" is drawn as ARGB 0xFFFF0000: the alpha is filled in as opaque.
        assertEquals(0xFFFF0000, map.getPolylines().get(0).getColor());
        assertEquals(1, map.getPolygons().size());
        call("overlayHide", line);
        // Unlike a point item, a hidden line leaves the map's polyline list entirely.
        assertTrue(map.getPolylines().isEmpty());

        // Destroying the point layer removes both its markers, and its items no longer report a
        // position.
        call("pointDestroy", point);
        call("polygonDestroy", area);
        assertNull(markerAt(23.14));
        assertNull(markerAt(23.20));
        assertTrue(map.getPolygons().isEmpty());
        assertNull(call("pointItemGetPosition", a, 0));
    }

    @Test
    public void removingTheHighlightedItemEndsTheHighlight() {
        openMap();
        // The three paints differ only in anchorX, so a marker's anchorU tells which paint it
        // uses: 0.5 own, 0.9 highlighted, 0.1 the other items ("phnh").
        int own = (Integer) call("paintCreate", "#FF0000", 0, "{\"anchorX\":0.5}", "");
        int high = (Integer) call("paintCreate", "#00FF00", 0, "{\"anchorX\":0.9}", "");
        int normal = (Integer) call("paintCreate", "#0000FF", 0, "{\"anchorX\":0.1}", "");
        int point = (Integer) call("pointCreate", "{}");
        int a = (Integer) call("pointItemCreate", "{\"lon\":113.26,\"lat\":23.13,\"paint\":" + own + "}");
        int b = (Integer) call("pointItemCreate", "{\"lon\":113.27,\"lat\":23.14,\"paint\":" + own + "}");
        call("pointAddItems", point, "[" + a + "," + b + "]");
        call("pointHighlight", point, a, "{\"phih\":" + high + ",\"phnh\":" + normal + "}");
        assertEquals(0.9f, markerAt(23.13).getAnchorU(), 1e-6);
        assertEquals(0.1f, markerAt(23.14).getAnchorU(), 1e-6);

        call("pointRemoveItem", point, a);
        // Removing the highlighted item clears the highlight to -1 and returns b from the
        // non-highlight paint to its own.
        assertEquals(-1, call("pointGetHighlightedItem", point));
        assertEquals(0.5f, markerAt(23.14).getAnchorU(), 1e-6);
        call("pointAddItems", point, "[" + a + "]");
        // Added back, a uses its own paint, not the highlight it had before removal.
        assertEquals(0.5f, markerAt(23.13).getAnchorU(), 1e-6);
    }

    @Test
    public void highlightedItemIsDrawnAboveHigherPriorities() {
        openMap();
        int point = (Integer) call("pointCreate", "{}");
        int a = (Integer) call("pointItemCreate", "{\"lon\":113.26,\"lat\":23.13,\"zIndex\":1}");
        int b = (Integer) call("pointItemCreate", "{\"lon\":113.27,\"lat\":23.14,\"zIndex\":5}");
        call("pointAddItems", point, "[" + a + "," + b + "]");
        call("pointHighlight", point, a, "{}");
        // The highlighted item (z-index 1) must be drawn above b (z-index 5); unhighlighting gives
        // a its own z-index back.
        assertTrue(markerAt(23.13).getZIndex() > markerAt(23.14).getZIndex());
        call("pointUnHighlight", point, a, "{}");
        assertEquals(1f, markerAt(23.13).getZIndex(), 0);
    }

    @Test
    public void rejectedColourShorthandFailsNoScriptCall() throws Exception {
        openMap();
        // The three-digit "#f00" is not accepted as a colour, yet neither this call nor the line
        // creation throws.
        int paint = (Integer) call("paintCreate", "#f00", 0, "{}", "");
        call("lineCreate", "{\"items\":[{\"paint\":" + paint + ",\"points\":[[113.2,23.1],[113.3,23.2]]}]}");
        // The line is drawn with the colour asserted here instead of red.
        assertEquals(0xFF3B7CFF, map.getPolylines().get(0).getColor());

        call("addHeatmap", "{\"colors\":[\"#0f0\",\"#f00\"],\"weight_data\":[{\"latitude\":23.13,\"longitude\":113.26,\"count\":5}]}");
        String at = "{\"latitude\":23.13,\"longitude\":113.26}";
        // With shorthand colours no heatmap holding count 5 exists at the point, and
        // getHeatmapValue still answers, with count 0.
        assertEquals(0, new JSONObject((String) call("getHeatmapValue", at)).getInt("count"));
    }

    @Test
    public void heatMapAddReadRemove() throws Exception {
        openMap();
        call("addHeatmap", "{\"colors\":[\"#00FF00\",\"#FF0000\"],\"weight_data\":[{\"latitude\":23.13,\"longitude\":113.26,\"count\":5}]}");
        String at = "{\"latitude\":23.13,\"longitude\":113.26}";
        // The value is read at the exact coordinates of the weighted point.
        assertEquals(5, new JSONObject((String) call("getHeatmapValue", at)).getInt("count"));
        call("removeHeatmap");
        assertEquals(0, new JSONObject((String) call("getHeatmapValue", at)).getInt("count"));
    }

    @Test
    public void routePreviewIsDrawnAndClearedMarkersIncluded() {
        openMap();
        String ends = "\"pickUpPos\":{\"lon\":113.26,\"lat\":23.13},\"endPos\":{\"lon\":113.32,\"lat\":23.10}";
        // isNeedLine is passed as the string "1", not a boolean.
        call("previewRoute", "{" + ends + ",\"isNeedLine\":\"1\"}");
        // The route line is drawn on the main looper, so it is idled before the map is read.
        shadowOf(getMainLooper()).idle();
        List<Polyline> lines = map.getPolylines();
        assertEquals(1, lines.size());
        // The polyline's second point is the end position, longitude 113.32.
        assertEquals(113.32, lines.get(0).getPoints().get(1).longitude, 1e-9);
        assertTrue(markerAt(23.13) != null && markerAt(23.10) != null);
        call("clearRoute");
        assertTrue(map.getPolylines().isEmpty());
        assertNull(markerAt(23.10));

        // Markers only: clearRoute takes them away too.
        call("previewRoute", "{" + ends + "}");
        // No idle here: the markers are added during the call itself.
        assertTrue(markerAt(23.10) != null);
        call("clearRoute");
        assertNull(markerAt(23.13));
        assertNull(markerAt(23.10));

        // A second route line replaces the first; hiding leaves none.
        call("showRouteLine", "{\"points\":[[113.2,23.1],[113.3,23.2]]}");
        call("showRouteLine", "{\"points\":[[113.2,23.1],[113.4,23.3]]}");
        // The second showRouteLine replaces the first polyline instead of adding to it.
        assertEquals(1, map.getPolylines().size());
        call("hideRouteLine");
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void dragReachesScriptEvenAfterAnotherPageUsesTheModule() {
        openMap();
        JsFunctionCallback gesture = new JsFunctionCallback();
        JsFunctionCallback motion = new JsFunctionCallback();
        // Listeners are registered under this test's context, not the other page's below.
        call("addEventListener", "onEngineActionGesture", gesture);
        call("addEventListener", "onMotionFinished", motion);
        // Another page's first call used to wipe every listener.
        Ajx.getInstance().invokeModuleMethod(new AjxContext(main, "path://x/other.js", null), "ajx.overlay", "pointCreate", "{}");

        // All four events share down time t and are 20 ms apart.
        long t = SystemClock.uptimeMillis();
        MapView view = mapView();
        // A drag: down at (100,100), two moves to (180,110), then up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 180, 110, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 180, 110, 0));
        List<Object[]> calls = gesture.getCalls();
        // The moves add no calls: the gesture listener hears only the start (state 1) and the end
        // (state 3), each as a JSON string.
        assertEquals(2, calls.size());
        assertTrue(((String) calls.get(0)[0]).contains("\"gestureState\":1"));
        assertTrue(((String) calls.get(1)[0]).contains("\"gestureState\":3"));
        // The drag also reports motion finished exactly once.
        assertEquals(1, motion.getCalls().size());

        // A move the script asks for reports no gesture.
        call("animateTo", 113.5, 23.5);
        assertEquals(23.5, map.getCameraPosition().target.latitude, 1e-6);
        // The gesture count stays at two after the camera move.
        assertEquals(2, gesture.getCalls().size());
    }

    @Test
    public void currentPositionShowsAsGpsOverlay() {
        // Location is started and a fix handed in before the main screen opens; idling delivers
        // it.
        LocationSDK.getInstance().init();
        LocationSDK.getInstance().startLocation();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(23.1291);
        fix.setLongitude(113.2644);
        AMapLocationClient.setHostLocation(fix);
        shadowOf(getMainLooper()).idle();
        openMap();
        // Opened after the fix, the map shows the GPS marker at the fix's latitude.
        assertTrue(markerAt(23.1291).isVisible());

        AMapLocation next = new AMapLocation("gps");
        next.setLatitude(23.2468);
        next.setLongitude(113.3);
        AMapLocationClient.setHostLocation(next);
        // The main looper's clock is advanced one second so the new fix reaches the overlay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(markerAt(23.2468).isVisible());
        main.hideGpsOverlay();
        // The hidden GPS marker stays on the map, only invisible.
        assertFalse(markerAt(23.2468).isVisible());
    }
}
