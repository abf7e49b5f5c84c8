/*
 * Drives one order, o1, through the sctx script module on a main screen opened by SctxPage. It
 * checks the polylines and markers drawn on the map and the JSON the module passes to script
 * callbacks. Each test calls openMain, then initOrder, then waits with SctxPage.waitFor for the
 * route to be drawn before acting. Driver moves go through the host location followed by an idle
 * of the main looper. After each test, endOrder destroys the order's listener and clears the debug
 * flag the navigation test sets.
 */
package com.autonavi.business.sctx;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.SeekBar;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AmapRouteActivity;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ae.AEUtil;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.start.Screens;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.autonavi.business.sctx.SctxPage.fix;
import static com.autonavi.business.sctx.SctxPage.pos;
import static com.autonavi.business.sctx.SctxPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The script module "sctx" driving an order on the main screen's map through the route-sharing SDK. */
@RunWith(RobolectricTestRunner.class)
public class ModuleSCTXTest {
    /**
     * Points are {lat, lon}, each a little north-east of the one before. The route runs from
     * DRIVER to PICK_UP before pick-up and to END after it, and MID serves as the via point.
     */
    private static final double[] DRIVER = {23.100, 113.200};
    private static final double[] PICK_UP = {23.110, 113.210};
    private static final double[] MID = {23.120, 113.230};
    private static final double[] END = {23.130, 113.260};

    private SctxPage screen;
    private NewMapActivity main;
    private AjxContext ctx;
    private AMap map;

    /**
     * Every order uses the id o1, which endOrder relies on for cleanup. extra is spliced in after
     * endPos, so it must be empty or begin with a comma.
     */
    private static String order(int state, String extra) {
        return SctxPage.order("o1", state, PICK_UP, END, extra);
    }

    /** The main screen of a later launch with the driver at DRIVER, and a script page opened on it (ctx). */
    private void openMain() {
        screen = new SctxPage(DRIVER);
        main = screen.main;
        ctx = screen.ctx;
        map = screen.map;
    }

    @After
    public void endOrder() {
        // The listener manager is reached through getInstance, so a listener left registered would
        // carry into the next test.
        AEUtil.isAjx3Debug = false;
        SctxPage.endOrder("o1");
    }

    private Object call(String method, Object... args) {
        return screen.call(method, args);
    }

    /**
     * Idling after setting the host location lets listeners on the main looper see the new fix
     * before the test reads callbacks.
     */
    private void moveDriver(double[] at, float accuracy) {
        AMapLocationClient.setHostLocation(fix(at, accuracy));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The first polyline on the map is taken as the route. It is null when none is drawn, which is
     * how a finished order shows.
     */
    private Polyline route() {
        List<Polyline> lines = map.getPolylines();
        return lines.isEmpty() ? null : lines.get(0);
    }

    /**
     * Matches within 1e-6 degrees on each axis; a null point never matches.
     */
    private static boolean near(LatLng p, double[] at) {
        return p != null && Math.abs(p.latitude - at[0]) < 1e-6 && Math.abs(p.longitude - at[1]) < 1e-6;
    }

    private Marker markerAt(double[] at) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (near(m.getPosition(), at)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Checks only the route's last point, which tells which leg is drawn: PICK_UP during pick-up
     * and END after it.
     */
    private boolean routeEndsAt(double[] at) {
        Polyline r = route();
        return r != null && near(r.getPoints().get(r.getPoints().size() - 1), at);
    }

    /**
     * Parses the first argument of the latest call as JSON, or returns null when the callback was
     * never called.
     */
    private static JSONObject last(JsFunctionCallback cb) throws Exception {
        return cb.getLastArgs() == null ? null : new JSONObject((String) cb.getLastArgs()[0]);
    }

    @Test
    public void initOrderDrawsCarRouteAndMarkers() throws Exception {
        openMain();
        // In the pick-up state the route goes from the driver to PICK_UP, and PICK_UP, END and the
        // driver each get a marker.
        call("initOrder", order(AbstractBaseOrderStateChangeListener.ORDER_STATE_PICKUP,
                ",\"offset\":{\"left\":10,\"top\":20}"));
        waitFor(() -> routeEndsAt(PICK_UP));
        assertTrue(near(route().getPoints().get(0), DRIVER));
        assertNotNull(markerAt(PICK_UP));
        assertNotNull(markerAt(END));
        assertNotNull(markerAt(DRIVER));
    }

    @Test
    public void orderStatesArriveTimeAndViaChangeTheRoute() throws Exception {
        openMain();
        JsFunctionCallback status = new JsFunctionCallback();
        call("initOrder", order(AbstractBaseOrderStateChangeListener.ORDER_STATE_PICKUP, ""));
        call("setOrderStatusCallback", status);
        waitFor(() -> routeEndsAt(PICK_UP));

        // Each state is checked by its effect. 55000 reaches the status callback, and 65000 moves
        // the route's end to END. The via puts MID second on the route, and 75000 clears the
        // route.
        call("setOrderState", "{\"orderId\":\"o1\",\"orderState\":55000}");
        call("setDriverArriveTime", System.currentTimeMillis());
        assertEquals(55000, last(status).getInt("orderState"));
        call("setOrderState", "{\"orderId\":\"o1\",\"orderState\":65000}");
        waitFor(() -> routeEndsAt(END));
        call("setOrderVia", "o1", "{\"midPos\":" + pos(MID) + "}");
        waitFor(() -> route() != null && near(route().getPoints().get(1), MID));

        call("setOrderState", "{\"orderId\":\"o1\",\"orderState\":75000}");
        waitFor(() -> route() == null);
        assertEquals(75000, last(status).getInt("orderState"));
    }

    @Test
    public void calculationAndRecalculationReachTheScript() throws Exception {
        openMain();
        call("initOrder", order(AbstractBaseOrderStateChangeListener.ORDER_STATE_PICKUP, ""));
        JsFunctionCallback calculated = new JsFunctionCallback();
        JsFunctionCallback routes = new JsFunctionCallback();
        call("addCalculateNaviRouteListener", calculated);
        call("setDriverRouteChangeCallback", routes);
        waitFor(() -> routeEndsAt(PICK_UP));

        // Moving the driver to MID and asking for a new route redraws it starting at MID. Both the
        // calculation listener and the route-change callback hear of it, the latter with one
        // route.
        moveDriver(MID, 10);
        call("reCalculateNaviRoute");
        waitFor(() -> route() != null && near(route().getPoints().get(0), MID));
        assertTrue(last(calculated).getBoolean("success"));
        assertEquals(1, last(routes).getJSONArray("routes").length());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void navigationPageShowsScriptViewsAndReportsBack() throws Exception {
        openMain();
        AEUtil.isAjx3Debug = true;
        File icon = new File(main.getExternalFilesDir(null), "js/home/icon.png");
        icon.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/map_icon_car.png"), icon.toPath());
        call("initOrder", order(AbstractBaseOrderStateChangeListener.ORDER_STATE_PICKUP, ""));
        JsFunctionCallback modes = new JsFunctionCallback();
        JsFunctionCallback info = new JsFunctionCallback();
        call("setNaviModeChangeListener", modes);
        call("setDriverNaviInfoCallback", info);
        waitFor(() -> routeEndsAt(PICK_UP));

        JsFunctionCallback actions = new JsFunctionCallback();
        // The layout names a top-left view with id back, a centre card with the text Pick up, and
        // a bottom slider with id arrived. The id of the view the driver acts on comes back
        // through actions.
        call("startNavi", "{\"topLeft\":{\"id\":\"back\",\"sliderIcon\":\"path://home/icon.png\"},"
                + "\"center\":{\"desc1\":\"Pick up\",\"desc1FontColor\":\"#333333\",\"bgColor\":\"#FFFFFF\"},"
                + "\"bottom\":{\"id\":\"arrived\",\"msg\":\"Slide\",\"msgFontColor\":\"#FFFFFF\",\"bgColor\":\"#3B7CFF\","
                + "\"sliderIcon\":\"path://home/icon.png\"}}", actions);
        // startNavi first shows a declaration page. Only its confirm button starts the navigation
        // activity, which the test then builds from the started intent.
        AbstractBasePage declare = AMapPageFramework.getMvpActivityContext().getPageFramework().getTopPage();
        assertTrue(declare instanceof NaviDeclarePage);
        declare.findViewById(R.id.confirm).performClick();
        Intent intent = Screens.started(main, AmapRouteActivity.class);
        ActivityController<AmapRouteActivity> page = Robolectric.buildActivity(AmapRouteActivity.class, intent).setup();
        AmapRouteActivity navi = page.get();
        shadowOf(getMainLooper()).idle();
        assertTrue((Boolean) call("isInNavi"));
        assertEquals("navi", modes.getLastArgs()[0]);

        View decor = navi.getWindow().getDecorView();
        SeekBar slider = findSeekBar(decor);
        // On a phone's screen (the app sizes these views for one) the top-left icon, the centre card and the
        // slider's bar each show, none over another.
        ArrayList<View> text = new ArrayList<>();
        decor.findViewsWithText(text, "Pick up", View.FIND_VIEWS_WITH_TEXT);
        Rect back = shown(decor.findViewWithTag("back"));
        // The card is taken as the parent of the view showing its text, and the bar as the
        // slider's parent.
        Rect card = shown((View) text.get(0).getParent());
        Rect bar = shown((View) slider.getParent());
        assertFalse(Rect.intersects(back, card) || Rect.intersects(back, bar) || Rect.intersects(card, bar));
        // A drag is replayed through the slider's own listener: start tracking, move to 5 and then
        // 80, stop. The release reports the bottom view's id.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(slider);
        slider.setProgress(5);
        slider.setProgress(80);
        drag.onStopTrackingTouch(slider);
        shadowOf(getMainLooper()).idle();
        assertEquals("arrived", actions.getLastArgs()[0]);

        // A fix part way from DRIVER to PICK_UP gives a positive remaining distance in the
        // navigation-info callback.
        moveDriver(new double[]{23.105, 113.205}, 10);
        assertTrue(last(info).getJSONObject("route").getInt("remainDistance") > 0);

        call("stopNavi", true);
        assertTrue(navi.isFinishing());
        // Heard while the page is still on top: on a device the main screen resumes before the page is destroyed.
        assertEquals(2, modes.getCalls().size());
        assertEquals("none", modes.getLastArgs()[0]);
        // The finishing activity is destroyed as the system would do it, and only then is isInNavi
        // checked for false.
        page.destroy();
        assertFalse((Boolean) call("isInNavi"));
    }

    /**
     * Fails the test unless part of the view shows, and returns that part in global coordinates.
     */
    private static Rect shown(View v) {
        Rect r = new Rect();
        assertTrue(v.getGlobalVisibleRect(r));
        return r;
    }

    /**
     * Depth-first search of the view tree for the first SeekBar, or null when there is none.
     */
    private static SeekBar findSeekBar(android.view.View v) {
        if (v instanceof SeekBar) {
            return (SeekBar) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                SeekBar s = findSeekBar(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    public void registeredListenersHearGuidanceArrivalAndWeakGps() throws Exception {
        openMain();
        // With service started and MID as a via, the route ends at END. The fixes below then step
        // the driver through the order until arrival at the destination is reported.
        call("initOrder", order(AbstractBaseOrderStateChangeListener.ORDER_STATE_START_SERVICE, ",\"midPos\":" + pos(MID)));
        JsFunctionCallback status = new JsFunctionCallback();
        JsFunctionCallback gps = new JsFunctionCallback();
        JsFunctionCallback via = new JsFunctionCallback();
        call("setOrderStatusCallback", status);
        call("setGpsWeakCallback", gps);
        call("setViaEtaCallback", via);
        waitFor(() -> routeEndsAt(END));

        // A fix short of MID gives an ETA entry for MID with a positive distance.
        moveDriver(new double[]{23.110, 113.215}, 10);
        JSONObject eta = last(via).getJSONArray("vias").getJSONObject(0);
        assertEquals(MID[0], eta.getDouble("lat"), 1e-9);
        assertTrue(eta.getInt("distance") > 0);
        // An accuracy of 300, against 10 for every other fix, triggers the weak-GPS callback.
        moveDriver(new double[]{23.111, 113.216}, 300);
        assertNotNull(last(gps).getString("detail"));
        moveDriver(MID, 10);
        moveDriver(END, 10);
        assertEquals("destination", last(status).getString("arrive"));
    }

    @Test
    public void statesOfOtherOrdersAndStateZeroAreIgnored() throws Exception {
        openMain();
        JsFunctionCallback status = new JsFunctionCallback();
        call("setOrderStatusCallback", status);
        call("initOrder", order(AbstractBaseOrderStateChangeListener.ORDER_STATE_PICKUP, ""));
        waitFor(() -> routeEndsAt(PICK_UP));
        // A state for another order and state 0 for this one both go unreported. Because the
        // callback was registered before initOrder, the null check also shows that no call reached
        // it at all.
        call("setOrderState", "{\"orderId\":\"o2\",\"orderState\":65000}");
        call("setOrderState", "{\"orderId\":\"o1\",\"orderState\":0}");
        assertNull(status.getLastArgs());
    }

    @Test
    public void destroyedModuleNoLongerHearsTheOrder() throws Exception {
        openMain();
        call("initOrder", order(AbstractBaseOrderStateChangeListener.ORDER_STATE_PICKUP, ""));
        JsFunctionCallback calculated = new JsFunctionCallback();
        call("addCalculateNaviRouteListener", calculated);
        waitFor(() -> routeEndsAt(PICK_UP));
        // The order's listener is fetched from the manager so it can be driven directly once the
        // script context is gone. before excludes calculations made while the first route was
        // drawn.
        OnOrderStateChangeListener order = OrderStateListenerManager.getInstance().getListener("o1");
        int before = calculated.getCalls().size();

        ctx.destroy();
        order.reCalculateNaviRoute();
        // The sleep and idle give a recalculation time to report, so an unchanged count means the
        // destroyed context heard nothing.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(before, calculated.getCalls().size());
    }
}
