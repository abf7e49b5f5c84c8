package com.amap.api.col.driver;

import android.app.Application;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.CarInfo;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import stubserver.RouteSdkArea;
import stubserver.RouteSdkSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route SDK's network side: an order driven through DriverRouteManager against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class RouteSdkNetworkTest {
    private static final LatLng CAR = new LatLng(39.9000, 116.3900);
    private static final LatLng START = new LatLng(39.9050, 116.3950);
    private static final LatLng END = new LatLng(39.9300, 116.4300);

    private final ReplacementServer server = new ReplacementServer();
    private final RouteSdkSocket socket = new RouteSdkSocket();
    private RouteSdkArea area;
    private DriverRouteManager manager;
    private String orderId;

    @Before
    public void setUp() throws Exception {
        server.start(18760);
        socket.start(18761);
        area = new RouteSdkArea(server);
        area.setConfigItem("17E", new JSONObject().put("able", "1"));
        orderId = "order-" + System.nanoTime();
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.destroy();
        }
        socket.stop();
        server.stop();
    }

    /** The sctx module's steps: a manager on the map, the order with its pick-up and destination, a car fix. */
    private void startOrder(RouteConfig config) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        manager = new DriverRouteManager(app, new MapView(app).getMap(), new RouteOverlayOptions());
        if (config != null) {
            manager.setRouteConfig(config);
        }
        OrderProperty order = new OrderProperty(0, orderId);
        order.setCarInfo(new CarInfo("car-7", "A12345"));
        manager.setOrderPropertyWithPois(order, new Poi("start", START, "p1"), new Poi("end", END, "p2"), null);
        fix(CAR);
    }

    private static void fix(LatLng at) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        fix.setTime(System.currentTimeMillis());
        AMapLocationClient.setHostLocation(fix);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Delayed messages of the SDK's threads run on the emulated clock: keep it with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> uploadedStates() {
        List<String> states = new ArrayList<>();
        for (JSONObject upload : area.getOrderUploads(orderId)) {
            states.add(upload.optString("orderStatus"));
        }
        return states;
    }

    @Test
    public void orderStateAndRouteEventsAreUploaded() throws Exception {
        // Each upload carries the state the order is in when it is sent, so each one is awaited.
        startOrder(null);
        await(() -> uploadedStates().contains("0"));
        manager.setOrderState(1);
        await(() -> uploadedStates().contains("1"));
        manager.setOrderState(3);
        await(() -> uploadedStates().contains("3"));
        JSONObject accepted = area.getOrderUploads(orderId).get(uploadedStates().indexOf("0"));
        assertEquals("116.395000,39.905000", new JSONObject(accepted.getString("startPosition")).getString("pos"));
        assertEquals("116.430000,39.930000", new JSONObject(accepted.getString("endPosition")).getString("pos"));
        ReplacementServer.Request request = server.lastRequest(RouteSdkArea.ORDER);
        assertEquals("POST", request.method);
        assertFalse(request.param("ts").isEmpty());
        assertFalse(request.param("scode").isEmpty());
    }

    @Test
    public void driverPositionIsUploadedWhileTheOrderRuns() throws Exception {
        startOrder(new RouteConfig().setVdcUploadEnabled(true));
        manager.setOrderState(3);
        await(() -> !area.getVehicleUploads(orderId).isEmpty());
        JSONObject vehicle = area.getVehicleUploads(orderId).get(0);
        assertEquals("car-7", vehicle.getString("vehicleID"));
        assertEquals("116.39,39.9", vehicle.getString("location"));
        assertFalse(server.lastRequest(RouteSdkArea.VEHICLE).param("scode").isEmpty());
    }

    @Test
    public void passengerRouteChoiceIsAppliedAndAnswered() throws Exception {
        startOrder(null);
        manager.setOrderState(3);
        AMapNavi navi = AMapNavi.getInstance(RuntimeEnvironment.getApplication());
        await(() -> navi.getNaviPath() != null);
        final String routeId = String.valueOf(navi.getNaviPath().getPathid());
        await(() -> area.getPushUsers(orderId).size() == 1);
        area.push(orderId, "dt_selectpath", new JSONObject().put("selectRouteId", routeId));
        await(() -> !area.getExchanges(orderId).isEmpty());
        JSONObject reply = new JSONObject(area.getExchanges(orderId).get(0).getString("data"));
        assertEquals(1, reply.getInt("isreply"));
        assertEquals(routeId, reply.getJSONObject("data").getString("selectRouteId"));
        assertEquals(3007, reply.getJSONObject("data").getInt("errcode"));
        await(() -> {
            for (JSONObject upload : area.getOrderUploads(orderId)) {
                if (routeId.equals(upload.optString("pathId"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void unknownRouteChoiceIsRefused() throws Exception {
        startOrder(null);
        manager.setOrderState(3);
        await(() -> area.getPushUsers(orderId).size() == 1);
        area.push(orderId, "dt_selectpath", new JSONObject().put("selectRouteId", "987654"));
        await(() -> !area.getExchanges(orderId).isEmpty());
        JSONObject reply = new JSONObject(area.getExchanges(orderId).get(0).getString("data"));
        assertEquals(3008, reply.getJSONObject("data").getInt("errcode"));
    }

    @Test
    public void websocketSaysHelloAndFramesAreAcknowledged() throws Exception {
        startOrder(null);
        await(() -> !frames(101, 1).isEmpty());
        assertFalse(frames(101, 1).get(0).getString("content").isEmpty());
        assertTrue(socket.getQueries().get(0).contains("businessId=" + orderId));
        final String rpcId = socket.send(301, "{\"ping\":1}");
        await(() -> {
            for (JSONObject ack : frames(301, 2)) {
                if (rpcId.equals(ack.optString("rpcId")) && ack.optInt("statusCode") == 200) {
                    return true;
                }
            }
            return false;
        });
        // The route goes out as a data frame; without its acknowledgement the client drops the link after 3 s.
        manager.setOrderState(1);
        await(() -> frames(201, 1).size() == 1);
        assertEquals(orderId, new JSONObject(frames(201, 1).get(0).getString("content")).getString("orderId"));
        Thread.sleep(3500);
        assertEquals(1, socket.getOpenConnections());
    }

    private List<JSONObject> frames(int bizType, int msgType) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject frame : socket.getFrames()) {
            if (frame.optInt("bizType") == bizType && frame.optInt("msgType") == msgType) {
                list.add(frame);
            }
        }
        return list;
    }

    @Test
    public void sdkLogIsUploadedWhenItsConfigurationSaysSo() throws Exception {
        startOrder(null);
        await(() -> {
            for (JSONObject line : area.getLogLines()) {
                if (line.optString("content").contains("[driver]")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void sdkLogStaysLocalWhenUploadIsOff() throws Exception {
        area.setConfigItem("17E", new JSONObject().put("able", "0"));
        startOrder(null);
        await(() -> server.lastRequest(RouteSdkArea.CONFIG) != null);
        manager.setOrderState(1);
        await(() -> uploadedStates().contains("1"));
        Thread.sleep(500);
        assertTrue(area.getLogLines().isEmpty());
    }
}
