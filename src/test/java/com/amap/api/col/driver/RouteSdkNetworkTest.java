package com.amap.api.col.driver;

import com.amap.api.navi.AMapNavi;
import com.autonavi.business.sctx.SctxPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;
import stubserver.RouteSdkArea;
import stubserver.RouteSdkSocket;

import static com.autonavi.business.sctx.AbstractBaseOrderStateChangeListener.ORDER_STATE_CALLING;
import static com.autonavi.business.sctx.AbstractBaseOrderStateChangeListener.ORDER_STATE_PICKUP;
import static com.autonavi.business.sctx.AbstractBaseOrderStateChangeListener.ORDER_STATE_START_SERVICE;
import static com.autonavi.business.sctx.SctxPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The route SDK's network side against the replacement servers: an order driven from the main screen through the
 * script module "sctx" (app states calling, pick-up and carrying are the SDK's 0, 1 and 3).
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSdkNetworkTest {
    /**
     * Latitude, longitude; uploads write longitude first with six decimals, e.g.
     * "113.200000,23.100000".
     */
    private static final double[] DRIVER = {23.100, 113.200};
    private static final double[] PICK_UP = {23.110, 113.210};
    private static final double[] END = {23.130, 113.260};

    private final ReplacementServer server = new ReplacementServer();
    private final RouteSdkSocket socket = new RouteSdkSocket();
    private RouteSdkArea area;
    private SctxPage page;
    private String orderId;

    @Before
    public void setUp() throws Exception {
        // Fixed ports; 18760 and 18761 must be free for the replacement servers.
        server.start(18760);
        socket.start(18761);
        area = new RouteSdkArea(server);
        // With able "1" the SDK log is uploaded; sdkLogStaysLocalWhenUploadIsOff sets it to "0".
        area.setConfigItem("17E", new JSONObject().put("able", "1"));
        // A fresh order id per test, so uploads from earlier runs are not counted.
        orderId = "order-" + System.nanoTime();
    }

    @After
    public void tearDown() {
        // Ends both orders a test may start, including the second order of
        // ordersStartedInALaterStateUploadOnlyThatState.
        SctxPage.endOrder(orderId);
        SctxPage.endOrder(orderId + "-2");
        socket.stop();
        server.stop();
    }

    /** The script's steps: the main screen with the driver at DRIVER, then sctx.initOrder in the given app state. */
    private void startOrder(int state) {
        page = new SctxPage(DRIVER);
        page.call("initOrder", SctxPage.order(orderId, state, PICK_UP, END, ""));
    }

    private void setOrderState(int state) {
        // Built by hand: orderId is quoted, the state is a bare number.
        page.call("setOrderState", "{\"orderId\":\"" + orderId + "\",\"orderState\":" + state + "}");
    }

    private List<String> uploadedStates() {
        List<String> states = new ArrayList<>();
        for (JSONObject upload : area.getOrderUploads(orderId)) {
            states.add(upload.optString("orderStatus"));
        }
        return states;
    }

    /** The first upload of the order that has {@code key}, with {@code value} unless that is null; or null. */
    private JSONObject orderUpload(String key, String value) {
        for (JSONObject upload : area.getOrderUploads(orderId)) {
            if (upload.has(key) && (value == null || value.equals(upload.optString(key)))) {
                return upload;
            }
        }
        return null;
    }

    @Test
    public void orderStateAndRouteEventsAreUploaded() throws Exception {
        // Each upload carries the state the order is in when it is sent, so each one is awaited. The new order's
        // upload carries its points; the state-only reports do not.
        startOrder(ORDER_STATE_CALLING);
        waitFor(() -> orderUpload("startPosition", null) != null);
        setOrderState(ORDER_STATE_PICKUP);
        waitFor(() -> uploadedStates().contains("1"));
        setOrderState(ORDER_STATE_START_SERVICE);
        waitFor(() -> uploadedStates().contains("3"));
        // The first upload with points belongs to the new order and was sent while it was still
        // calling.
        JSONObject accepted = orderUpload("startPosition", null);
        assertEquals("0", accepted.getString("orderStatus"));
        // Pick-up and end points, longitude first.
        assertEquals("113.210000,23.110000", new JSONObject(accepted.getString("startPosition")).getString("pos"));
        assertEquals("113.260000,23.130000", new JSONObject(accepted.getString("endPosition")).getString("pos"));
        ReplacementServer.Request request = server.lastRequest(RouteSdkArea.ORDER);
        assertEquals("POST", request.method);
        // Order uploads must carry non-empty ts and scode parameters.
        assertFalse(request.param("ts").isEmpty());
        assertFalse(request.param("scode").isEmpty());
    }

    @Test
    public void ordersStartedInALaterStateUploadOnlyThatState() throws Exception {
        // The SDK builds an order's upload with its points on its own thread as soon as it has them: a state set
        // only after the points can go out as 0. The script's second order takes the place of the first.
        startOrder(ORDER_STATE_PICKUP);
        assertUploadedStates(orderId, "1");
        page.call("initOrder", SctxPage.order(orderId + "-2", ORDER_STATE_START_SERVICE, PICK_UP, END, ""));
        assertUploadedStates(orderId + "-2", "3");
    }

    /** Waits for the order's upload with its points; every upload of the order so far carries the state. */
    private void assertUploadedStates(final String id, String state) throws Exception {
        // Searches the whole list as text, so any upload with points ends the wait.
        waitFor(() -> area.getOrderUploads(id).toString().contains("startPosition"));
        for (JSONObject upload : area.getOrderUploads(id)) {
            assertEquals(state, upload.getString("orderStatus"));
        }
    }

    @Test
    public void driverPositionIsUploadedWhileTheOrderRuns() throws Exception {
        // The app's orders carry no vehicle and leave the vehicle-data upload off: the position goes out with the track.
        startOrder(ORDER_STATE_START_SERVICE);
        waitFor(() -> !area.getTrackUploads(orderId).isEmpty());
        JSONObject track = area.getTrackUploads(orderId).get(0);
        assertEquals(3, track.getInt("orderStatus"));
        // The driver's position, longitude first.
        assertTrue(track.getString("tracks").contains("113.200000,23.100000"));
        assertFalse(server.lastRequest(RouteSdkArea.TRACK).param("scode").isEmpty());
    }

    @Test
    public void passengerRouteChoiceIsAppliedAndAnswered() throws Exception {
        startOrder(ORDER_STATE_START_SERVICE);
        AMapNavi navi = AMapNavi.getInstance(RuntimeEnvironment.getApplication());
        // The route must exist before its id can be chosen.
        waitFor(() -> navi.getNaviPath() != null);
        final String routeId = String.valueOf(navi.getNaviPath().getPathid());
        // The push is sent only once the order has exactly one push user.
        waitFor(() -> area.getPushUsers(orderId).size() == 1);
        area.push(orderId, "dt_selectpath", new JSONObject().put("selectRouteId", routeId));
        waitFor(() -> !area.getExchanges(orderId).isEmpty());
        JSONObject reply = new JSONObject(area.getExchanges(orderId).get(0).getString("data"));
        assertEquals(1, reply.getInt("isreply"));
        assertEquals(routeId, reply.getJSONObject("data").getString("selectRouteId"));
        // 3007 answers a known route id; unknownRouteChoiceIsRefused expects 3008.
        assertEquals(3007, reply.getJSONObject("data").getInt("errcode"));
        // The chosen path id must then show up in an order upload.
        waitFor(() -> orderUpload("pathId", routeId) != null);
    }

    @Test
    public void unknownRouteChoiceIsRefused() throws Exception {
        startOrder(ORDER_STATE_START_SERVICE);
        waitFor(() -> area.getPushUsers(orderId).size() == 1);
        // A route id the navigation never produced.
        area.push(orderId, "dt_selectpath", new JSONObject().put("selectRouteId", "987654"));
        waitFor(() -> !area.getExchanges(orderId).isEmpty());
        JSONObject reply = new JSONObject(area.getExchanges(orderId).get(0).getString("data"));
        assertEquals(3008, reply.getJSONObject("data").getInt("errcode"));
    }

    @Test
    public void websocketSaysHelloAndFramesAreAcknowledged() throws Exception {
        startOrder(ORDER_STATE_CALLING);
        // bizType 101 with msgType 1 is the hello frame, which must carry content.
        waitFor(() -> !frames(101, 1).isEmpty());
        assertFalse(frames(101, 1).get(0).getString("content").isEmpty());
        assertTrue(socket.getQueries().get(0).contains("businessId=" + orderId));
        final String rpcId = socket.send(301, "{\"ping\":1}");
        waitFor(() -> {
            // An acknowledgement is a msgType 2 frame with the same rpcId and status 200.
            for (JSONObject ack : frames(301, 2)) {
                if (rpcId.equals(ack.optString("rpcId")) && ack.optInt("statusCode") == 200) {
                    return true;
                }
            }
            return false;
        });
        // The route goes out as a data frame; without its acknowledgement the client drops the link after 3 s.
        setOrderState(ORDER_STATE_PICKUP);
        waitFor(() -> frames(201, 1).size() == 1);
        assertEquals(orderId, new JSONObject(frames(201, 1).get(0).getString("content")).getString("orderId"));
        // Longer than the 3 s after which an unacknowledged link is dropped.
        Thread.sleep(3500);
        assertEquals(1, socket.getOpenConnections());
    }

    /**
     * The frames the client sent, filtered by bizType and msgType.
     */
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
        startOrder(ORDER_STATE_CALLING);
        waitFor(() -> {
            for (JSONObject line : area.getLogLines()) {
                // "[driver]" marks the SDK's own log lines.
                if (line.optString("content").contains("[driver]")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void sdkLogStaysLocalWhenUploadIsOff() throws Exception {
        // Overrides the "1" set in setUp.
        area.setConfigItem("17E", new JSONObject().put("able", "0"));
        startOrder(ORDER_STATE_CALLING);
        // A config request means the "0" setting has been read.
        waitFor(() -> server.lastRequest(RouteSdkArea.CONFIG) != null);
        setOrderState(ORDER_STATE_PICKUP);
        waitFor(() -> uploadedStates().contains("1"));
        // Gives a late log upload time to arrive before checking that none came.
        Thread.sleep(500);
        assertTrue(area.getLogLines().isEmpty());
    }
}
