/*
 * Decodes result messages on a dedicated background looper and applies them to the session state
 * it shares with DriverRouteController. The constructor starts the HandlerThread and takes that
 * state from the controller, so this handler writes the same fields the controller reads. Each
 * message carries its payload as a Parcelable under the key "p_result". handleMessage picks the
 * payload type by msg.what, sets the bundle's class loader and then updates waypoints, start and
 * end points, the selected route or upload timing. Many branches end by asking the controller to
 * send message 106 or 101.
 */
package com.amap.api.col.driver;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Owns one background thread; release() quits it, after which nothing more posted to getHandler()
 * is handled.
 */
public final class DriverResponseHandler {

    private HandlerThread handlerThread = null;
    private ResponseHandler responseHandler = null;
    /**
     * Taken once from controller.getOrderInfo() in the constructor; the handler mutates its fields
     * directly instead of keeping copies.
     */
    private DriverSessionState state = null;
    private DriverRouteController controller = null;

    /**
     * Bound to handlerThread's looper, so every message below is processed one at a time on that
     * single thread, never on the caller's thread.
     */
    final class ResponseHandler extends Handler {

        final String tag = "DriverResponseHandler$ResponseHandler";

        ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // One catch covers the whole switch: a failure in any branch is logged under
            // state.logTag and that message is dropped without retry.
            try {
                // Set by the 1100 and 3001 branches; in 3001 it records that route data was
                // pushed, which is the one case where message 106 is not sent.
                boolean needEmergencyNavi = false;
                switch (msg.what) {
                // Track update: the waypoint part and the start/end part are each handled only
                // when their timestamp string is non-empty, and a true from either sends message
                // 106 at once.
                case 1100: {
                    TrackUpdate response = null;
                    Bundle data = msg.getData();
                    if (data != null) {
                        // The class loader must be set before getParcelable, otherwise the bundle
                        // cannot unparcel the custom type.
                        data.setClassLoader(TrackUpdate.class.getClassLoader());
                        response = (TrackUpdate) data.getParcelable("p_result");
                        if (response != null) {
                            if (!TextUtils.isEmpty(response.viaPointsTime)) {
                                // The |= keeps a true from the waypoint check even when the
                                // start/end check later returns false.
                                needEmergencyNavi |= processTrackResult(response);
                            }
                            if (!TextUtils.isEmpty(response.startEndTime)) {
                                needEmergencyNavi |= checkStartEndPoint(response);
                            }
                        }
                    }
                    if (needEmergencyNavi) {
                        controller.sendMessage(106, 0L);
                    }
                    break;
                }
                // Passenger route choice. Before state 2 nothing is restored; in state 2 it only
                // requests message 102, and only when syncMode is 1 and auto route is on; only
                // state 3 with a navigator can switch the main path.
                case 1101: {
                    boolean needEmergencyNavi2 = false;
                    Bundle data = msg.getData();
                    if (data != null) {
                        if (state.state < 2) {
                            TxLogger.info(true, state.logTag, "司机端，等客状态之前不需要还原乘客选择的路线");
                            break;
                        }
                        if (state.state == 2) {
                            if (state.syncMode == 1 && controller.isAutoRouteEnabled()) {
                                TxLogger.info(true, state.logTag, "司机端，等客状态下同步乘客端选择路线");
                                controller.sendMessage(102, 0L);
                            }
                            break;
                        }
                        data.setClassLoader(SelectPathInfo.class.getClassLoader());
                        SelectPathInfo result = (SelectPathInfo) data.getParcelable("p_result");
                        AMapNavi navi = controller.getNavi();
                        DriverRouteManager.OnSelectRouteListener listener = controller.getSelectRouteListener();
                        DriverRouteManager.DriverRouteCallback callback = controller.getRouteCallback();
                        String routeId = result != null ? result.getSelectRouteId() : null;
                        if (result != null && state.state == 3 && navi != null) {
                            // A listener exception is caught here so it cannot stop the route
                            // switch that follows.
                            if (listener != null) {
                                try {
                                    listener.onSelectRouteId(routeId, 0);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // A negative index means routeId is not among the navigator's routes;
                            // the path is then left unchanged and the 3008 outcome follows.
                            int index = NaviRouteUtils.findRouteIndex(navi, routeId);
                            if (index >= 0) {
                                // The route id must be numeric; Long.parseLong throws otherwise
                                // and the outer catch logs it.
                                navi.selectMainPathID(Long.parseLong(routeId));
                                String orderId = CommonUtils.generateId();
                                LatLng startPoint = result.getPassengerLocation();
                                // Message 105 carries an order event with a freshly generated id
                                // and the passenger location, posted with a 100 ms delay.
                                Message msgPush = Message.obtain();
                                msgPush.what = 105;
                                msgPush.obj = DriverRouteController.buildOrderEvent(state, true, routeId, orderId, startPoint);
                                controller.postMessage(msgPush, 100L,
                                        false);
                                needEmergencyNavi2 = true;
                            } else {
                                TxLogger.error(true, state.logTag, "司机端，收到push选择路线，routeId不存在：" + routeId);
                            }
                        }
                        // Code 3007 means the path was switched, 3008 anything else; both go to
                        // the callback, but only 3008 is logged as an error. Example: state 3 with
                        // a known routeId gives 3007 and no error log.
                        int errorCode = needEmergencyNavi2 ? 3007 : 3008;
                        String errorDetail = SCTXConfig.getErrorDetail(errorCode);
                        if (errorCode != 3007) {
                            TxLogger.error(true, state.logTag, "processSelectRouteInfo 失败!" + errorDetail);
                        }
                        if (callback != null) {
                            callback.onError(errorCode, errorDetail);
                        }
                        if (controller != null) {
                            // This select-path record uses type 1 with the received route and
                            // command ids, while notifyError builds one with type 0, an empty
                            // route id and a random command id.
                            String selectPath = SelectPathBuilder.buildSelectPath(routeId, result.getCmdId(), 1, errorCode, errorDetail, null);
                            controller.changeViewMode(selectPath);
                        }
                    }
                    break;
                }
                // Route query result. Only codes 10000 and 0 are accepted; for selection types 1
                // and 2 the route id is written into the car-hailing XML setting before any route
                // data is used.
                case 3001: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        data.setClassLoader(SelectRouteResult.class.getClassLoader());
                        SelectRouteResult result = (SelectRouteResult) data.getParcelable("p_result");
                        AMapNavi navi = controller.getNavi();
                        DriverRouteManager.OnSelectRouteListener listener = controller.getSelectRouteListener();
                        DriverTrack waypointManager = controller.getWayPointManager();
                        if (result != null) {
                            int errorCode = result.code;
                            if (errorCode == 10000 || errorCode == 0) {
                                if (result.selection != null) {
                                    RouteSelection selection = result.selection;
                                    if ((selection.selectType == 1 || selection.selectType == 2) && navi != null
                                            && state.carHailingConfig != null) {
                                        state.carHailingConfig.setRouteId(selection.routeId);
                                        navi.getNaviSetting().setOnlineCarHailingXML(state.carHailingConfig.toString());
                                    }
                                    if (selection.routeData != null) {
                                        // Type 1 counts as the single best route. proceed is true
                                        // when singleBest is set or when the user location is
                                        // visible; for example type 2 with userLocationVisible
                                        // false skips the restore.
                                        boolean singleBest = selection.selectType == 1;
                                        OrderTracker.report(controller.getContext(), state.logTag,
                                                state.state, state.lastLatLng, selection.routeId, selection.selectType);
                                        boolean proceed = state.userLocationVisible && !singleBest || singleBest;
                                        if (proceed) {
                                            if (listener != null) {
                                                try {
                                                    listener.onSelectRouteId(selection.routeId, singleBest ? 1 : 0);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            List<StepItem> wayPoints = waypointManager != null ? waypointManager.getWayPoints() : new ArrayList<StepItem>();
                                            // wayPoints is empty when there is no waypoint manager.
                                            if (wayPoints.size() > 0) {
                                                // Any waypoint prevents restoring the passenger's
                                                // route: error 3010 is reported, message 106
                                                // requested, routeRecalcNeeded set, and the return
                                                // skips the final check at the end of this branch.
                                                TxLogger.error(true, state.logTag, "processQueryRouteIDByOrderIDResult有途经点情况下无法行程前选路！需要重新算路！");
                                                notifyError(3010);
                                                controller.sendMessage(106, 0L);
                                                state.routeRecalcNeeded = true;
                                                return;
                                            }

                                            // A destination whose coordinate differs from
                                            // state.endPoi's is handled like the waypoint case,
                                            // but reports 3012.
                                            if (selection.destination != null && !CommonUtils.isSamePoint(selection.destination, state.endPoi.getCoordinate())) {
                                                TxLogger.error(true, state.logTag, "processQueryRouteIDByOrderIDResult目的地有变更乘客端无法行程前选路！需要重新算路！");
                                                notifyError(3012);
                                                controller.sendMessage(106, 0L);
                                                state.routeRecalcNeeded = true;
                                                return;
                                            }
                                            // Fresh NaviPoi copies of the session's start and end
                                            // points; each is null when the session has no such
                                            // point.
                                            NaviPoi start = state.startPoi != null
                                                    ? new NaviPoi(state.startPoi.getName(), state.startPoi.getCoordinate(), state.startPoi.getPoiId())
                                                    : null;
                                            NaviPoi end = state.endPoi != null
                                                    ? new NaviPoi(state.endPoi.getName(), state.endPoi.getCoordinate(), state.endPoi.getPoiId())
                                                    : null;
                                            List<NaviPoi> stops = new ArrayList<>();
                                            // Arrived waypoints are skipped; the rest become
                                            // unnamed stops identified by their position and poi
                                            // id.
                                            for (int i = 0; i < wayPoints.size(); i++) {
                                                StepItem item = wayPoints.get(i);
                                                if (item.isArrived()) {
                                                    continue;
                                                }
                                                LatLng pos = item.getPosition();
                                                stops.add(new NaviPoi(null, pos, item.getPoiId()));
                                            }
                                            if (navi != null) {
                                                boolean pushed = false;
                                                // Navigation is stopped before the route data is
                                                // pushed, with retryLimit passed to the push.
                                                // needEmergencyNavi mirrors the push result, and a
                                                // failed push reports 3006.
                                                navi.stopNavi();
                                                pushed = navi.pushDriveRouteWithData(selection.routeData, start, end, stops, state.retryLimit);
                                                needEmergencyNavi = pushed;
                                                if (!pushed) {
                                                    TxLogger.error(true, state.logTag, "路线还原失败！！");
                                                    notifyError(3006);
                                                } else {
                                                    TxLogger.info(true, state.logTag, "路线还原成功！！");
                                                }
                                            } else {
                                                needEmergencyNavi = false;
                                            }
                                        }
                                    }
                                }
                                // Set whenever the result code is accepted, whether or not a route
                                // was pushed.
                                state.routeRecalcNeeded = true;
                            }
                        }
                        // Message 106 follows every outcome except a successful push, including a
                        // null result and a rejected code.
                        if (!needEmergencyNavi) {
                            controller.sendMessage(106, 0L);
                        }
                    }
                    break;
                }
                // Upload results. Only a failed 3003 counts; 3002 never increments
                // uploadFailCount.
                case 3002:
                case 3003: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        data.setClassLoader(UploadResult2.class.getClassLoader());
                        UploadResult2 response = (UploadResult2) data.getParcelable("p_result");
                        if (response != null) {
                            int errorCode = response.resultCode;
                            String errorDetail = response.resultMessage;
                            try {
                                DriverRouteManager.DriverRouteCallback callback = controller.getRouteCallback();
                                // A failed 3003 increments uploadFailCount and takes the slow-down
                                // branch only when the count reaches 10: interval 60000 ms, count
                                // cleared, error 1000 reported, and break skips the code below.
                                if (errorCode != 0 && msg.what == 3003) {
                                    state.uploadFailCount++;
                                    if (state.uploadFailCount >= 10) {
                                        state.uploadIntervalMs = 60000;
                                        state.uploadFailCount = 0;
                                        TxLogger.error(true, state.logTag, "processRouteUploadResult 司机端，连续多次轨迹上传失败");
                                        if (callback != null) {
                                            callback.onError(1000, SCTXConfig.getErrorDetail(1000));
                                        }
                                        break;
                                    }
                                }
                                // Reached by every result that does not break above: the interval
                                // comes from the overlay options (10000 ms when there are none),
                                // the count is cleared, the upload time is recorded and the raw
                                // code and message go to onError.
                                RouteOverlayOptions options = controller.getOverlayOptions();
                                state.uploadIntervalMs = options != null ? options.getIntervalUploadDriverPosition() : 10000;
                                state.uploadFailCount = 0;
                                state.lastUploadTime = System.currentTimeMillis();
                                if (callback != null) {
                                    callback.onError(errorCode, errorDetail);
                                }
                            } catch (Throwable e) {
                                TxLogger.exception(true, state.logTag, "DriverResponseHandler", "doProcessRouteUploadResult", "", e);
                            }
                        }
                    }
                    break;
                }
                // Refreshes the user location only while it is visible and the state is at most 2,
                // then asks for message 101 again after 30000 ms.
                case 1102: {
                    RouteOverlayOptions options = controller.getOverlayOptions();
                    RouteCameraController cameraController = controller.getRouteOverlay();
                    boolean refresh = options != null && options.isUserLocationVisible();
                    if (refresh && state.state <= 2) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            data.setClassLoader(RouteResult.class.getClassLoader());
                            RouteResult result = (RouteResult) data.getParcelable("p_result");
                            if (result != null && cameraController != null) {
                                cameraController.updateUserLocation(result.location);
                            }
                        }
                        controller.sendMessage(101, 30000L);
                    }
                    break;
                }
                // Same as 1102, but the location arrives wrapped in a DriverResultPacket and the
                // next message 101 is requested after 10000 ms.
                case 3000: {
                    RouteOverlayOptions options = controller.getOverlayOptions();
                    RouteCameraController cameraController = controller.getRouteOverlay();
                    boolean refresh = options != null && options.isUserLocationVisible();
                    if (refresh && state.state <= 2) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            data.setClassLoader(DriverResultPacket.class.getClassLoader());
                            DriverResultPacket packet = (DriverResultPacket) data.getParcelable("p_result");
                            RouteResult result = packet.routeResult;
                            if (result != null) {
                                if (cameraController != null) {
                                    cameraController.updateUserLocation(result.location);
                                }
                            }
                        }
                        controller.sendMessage(101, 10000L);
                    }
                    break;
                }
                // Camera animation queued by scheduleAnimation; when the bundle lacks the keys,
                // the duration defaults to 3000 ms and auto zoom to true.
                case 10001: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        RouteCameraController cameraController = controller.getRouteOverlay();
                        int duration = data.getInt("animationDuration", 3000);
                        boolean autoZoom = data.getBoolean("isDoAnimate", true);
                        if (cameraController != null) {
                            cameraController.updateCamera(controller.getRouteRecord(), false, state.syncMode,
                                    state.animate, false,
                                    duration, autoZoom);
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            } catch (Throwable e) {
                TxLogger.exception(true, state.logTag, "DriverResponseHandler$ResponseHandler", "handleMessage", e.getMessage(), e);
            }
        }
    }

    /**
     * The thread is started before the handler is built because getLooper() needs a running thread
     * and waits until its looper exists.
     */
    public DriverResponseHandler(DriverRouteController controller) {
        handlerThread = new HandlerThread("DriverControllerResponseHandlerThread");
        handlerThread.start();
        responseHandler = new ResponseHandler(handlerThread.getLooper());
        this.controller = controller;
        this.state = controller.getOrderInfo();
    }

    /**
     * Parses viaPointsTime as a long and ignores updates that are not newer than
     * lastRouteTrackTime. With a waypoint manager the time is stored, and an unchanged path
     * returns false with no callback. A changed path is stored and order status 1 is notified. Any
     * newer update that is not an unchanged path reports 1004 and returns true, including when
     * there is no waypoint manager.
     */
    private boolean processTrackResult(TrackUpdate result) {
        boolean needEmergencyNavi = false;
        long updateTime = Long.parseLong(result.viaPointsTime);
        if (updateTime > state.lastRouteTrackTime) {
            DriverTrack waypointManager = controller.getWayPointManager();
            DriverRouteManager.DriverRouteCallback callback = controller.getRouteCallback();
            List<LatLng> points = result.viaPoints;
            if (waypointManager != null) {
                state.lastRouteTrackTime = updateTime;
                List<LatLng> currentPoints = waypointManager.getPoints();
                if (CommonUtils.isSamePath(points, currentPoints)) {
                    return needEmergencyNavi;
                }
                waypointManager.setPoints(points);
                controller.notifyOrderStatus(1);
            }
            if (callback != null) {
                try {
                    callback.onError(1004, SCTXConfig.getErrorDetail(1004));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            needEmergencyNavi = true;
        }
        return needEmergencyNavi;
    }

    /**
     * startEnd holds the start point first and the end point last. One element is taken only as
     * the end point, so a start point needs at least two. A point change counts only in state 1
     * for the start and state 3 for the end.
     */
    private boolean checkStartEndPoint(TrackUpdate result) {
        boolean needEmergencyNavi = false;
        long pointUpdateTime = Long.parseLong(result.startEndTime);
        // An update not newer than lastPointUpdateTime is ignored. The stored time advances only
        // when a point actually changes, so a newer update with identical points can be processed
        // again later.
        if (pointUpdateTime <= state.lastPointUpdateTime) {
            return needEmergencyNavi;
        }

        DriverRouteManager.DriverRouteCallback callback = controller.getRouteCallback();
        List<LatLng> points = result.startEnd;
        LatLng endPoint = null;
        LatLng startPoint = null;
        if (points != null) {
            int length = points.size();
            if (length > 0) {
                endPoint = points.get(length - 1);
                if (length > 1) {
                    startPoint = points.get(0);
                }
            }
        }
        // Both branches set endPointChanged, including this start point one. Example: two points
        // in state 1 with a new first point replace startPoi, report 1011 and return true.
        if (startPoint != null && state.state == 1) {
            if (state.startPoi != null) {
                LatLng current = state.startPoi.getCoordinate();
                if (!startPoint.equals(current)) {
                    needEmergencyNavi = true;
                    state.startPoi = new Poi(null, startPoint, null);
                    state.lastPointUpdateTime = pointUpdateTime;
                    state.endPointChanged = true;
                    if (callback != null) {
                        try {
                            callback.onError(1011, SCTXConfig.getErrorDetail(1011));
                        } catch (Throwable e2) {
                            TxLogger.exception(true, state.logTag, "DriverResponseHandler", "checkStartEndPointUpdate",
                                    "接驾阶段修改上车点 异常！", e2);
                        }
                    }
                }
            }
        }
        if (endPoint != null && state.state == 3) {
            if (state.endPoi != null) {
                LatLng currentEnd = state.endPoi.getCoordinate();
                if (!endPoint.equals(currentEnd)) {
                    needEmergencyNavi = true;
                    state.endPoi = new Poi(null, endPoint, null);
                    state.lastPointUpdateTime = pointUpdateTime;
                    state.endPointChanged = true;
                    if (callback != null) {
                        try {
                            callback.onError(1005, SCTXConfig.getErrorDetail(1005));
                        } catch (Throwable e) {
                            TxLogger.exception(true, state.logTag, "DriverResponseHandler", "checkStartEndPointUpdate_2",
                                    "送驾阶段修改上车点 异常！", e);
                        }
                    }
                }
            }
        }
        // At most one branch above can run because state cannot be both 1 and 3, so status 3 is
        // notified at most once.
        if (needEmergencyNavi) {
            controller.notifyOrderStatus(3);
        }
        return needEmergencyNavi;
    }

    /**
     * Reports the code to the route callback, catching any callback exception, and then passes the
     * view a select-path record with no route id and a random command id.
     */
    private void notifyError(int errorCode) {
        String errorDetail = SCTXConfig.getErrorDetail(errorCode);
        DriverRouteManager.DriverRouteCallback callback = controller.getRouteCallback();
        if (callback != null) {
            try {
                callback.onError(errorCode, errorDetail);
            } catch (Throwable e) {
                TxLogger.exception(true, state.logTag, "DriverResponseHandler", "uploadPushMessageSelectRoad", "", e);
            }
        }
        if (controller != null) {
            String selectPath = SelectPathBuilder.buildSelectPath("", UUID.randomUUID().toString(), 0,
                    errorCode, errorDetail, null);
            controller.changeViewMode(selectPath);
        }
    }

    /**
     * Only the latest request is kept: any pending 10001 message is removed before the new one is
     * queued with its delay.
     */
    public final void scheduleAnimation(Bundle params, long delay) {
        if (responseHandler != null) {
            Message msg = Message.obtain();
            msg.what = 10001;
            msg.setData(params);
            responseHandler.removeMessages(10001);
            responseHandler.sendMessageDelayed(msg, delay);
        }
    }

    public final Handler getHandler() {
        return responseHandler;
    }

    /**
     * quit() stops the looper without waiting, so messages still in the queue are never handled.
     */
    public final void release() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }
}
