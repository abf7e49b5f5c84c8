/*
 * Reports a driver-side order session to network services and turns replies and push data into
 * numbered messages through the inherited postMessage. Each instance reads live state from one
 * DriverRouteController, plus the DriverSessionState taken from it once at construction. Order
 * info, passenger-position queries, route queries and vehicle info run as tasks on the shared
 * ThreadPool. uploadTrack and uploadRouteTrack do their network work on the calling thread
 * instead. Query and track results are posted under codes 3000 to 3004, and the push data types
 * "0_0", "dt_selectpath" and "0_3" are mapped to codes 1100, 1101 and 1102.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.CarInfo;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OrderReporter extends PushNetManager {
    /**
     * Taken once from the session in the constructor, so it is the same object that
     * session.getOrderInfo() returned at that moment; uploadTrack reads and writes the flags on
     * the object it fetches again itself.
     */
    private final DriverSessionState config;
    /**
     * Set only by the constructor; the methods still null-check it before use, though several
     * dereference it directly.
     */
    private DriverRouteController session = null;

    /**
     * Turns on the inherited testMode flag, which most log calls here receive. The session must be
     * non-null, because getOrderInfo is called on it right away.
     */
    public OrderReporter(DriverRouteController session, Context context) {
        super(context);
        this.testMode = true;
        this.session = session;
        this.config = session.getOrderInfo();
    }

    /**
     * Builds a RouteEventInfo from the stored config and hands it to uploadOrderInfo, so the
     * upload itself runs on the thread pool. The state argument only decides which extra fields
     * are filled in: orderType and orderStatus always come from config.previousState and
     * config.state.
     */
    public final void setOrderState(int state) {
        RouteEventInfo eventInfo = new RouteEventInfo();
        eventInfo.orderId = this.orderId;
        eventInfo.orderType = this.config.previousState;
        eventInfo.orderStatus = this.config.state;
        switch (state) {
            case 0:
                eventInfo.startPoi = this.config.startPoi;
                eventInfo.endPoi = this.config.endPoi;

            // Case 0 has no break, so state 0 fills the start and end POIs and then also takes the
            // via points of case 1. State 3 fills only the POIs, and any other value fills none of
            // the three.
            case 1:
                eventInfo.viaPoints = this.session.getWayPointManager().getSteps();
                break;
            case 3:
                eventInfo.startPoi = this.config.startPoi;
                eventInfo.endPoi = this.config.endPoi;
                break;
        }
        // The driver position and timestamp are set for every state, after the switch.
        eventInfo.driverPosition = this.config.lastLatLng;
        eventInfo.timestamp = CommonUtils.getTimestamp();
        uploadOrderInfo(eventInfo);
    }

    /**
     * Tells the session's route callback about the error first and logs anything it throws, so a
     * faulty callback cannot stop the exchange upload that follows. The exchange message gets a
     * fresh random UUID as its id and carries the same code and detail text from SCTXConfig.
     */
    public final void reportError(int code) {
        String detail = SCTXConfig.getErrorDetail(code);
        if (this.session.getRouteCallback() != null) {
            try {
                this.session.getRouteCallback().onError(code, detail);
            } catch (Throwable th) {
                TxLogger.exception(true, this.config.logTag, "DriverNetManager", "uploadPushMessageSelectRoad", "", th);
            }
        }
        uploadExchange(SelectPathBuilder.buildSelectPath("", UUID.randomUUID().toString(), 0, code, detail, null));
    }

    /**
     * Returns as soon as the task is queued. Upload failures are only logged, no result message is
     * posted, and the caller cannot learn whether the upload succeeded.
     */
    public final void uploadOrderInfo(final RouteEventInfo info) {
        try {
            ThreadPool.getInstance().execute(new Runnable() {
                public final void run() {
                    try {
                        TxLogger.info(true, OrderReporter.this.orderId, "司机端，上传订单信息");
                        if (TxLogger.verbose) {
                            TxLogger.debug("司机端，上传订单信息，\u0020params:" + info.toString(), OrderReporter.this.testMode);
                        }
                        new OrderUploadRequest(OrderReporter.this.context, new OrderParcel(info)).execute();
                    } catch (AMapException2 e) {
                        TxLogger.exception(OrderReporter.this.testMode, OrderReporter.this.orderId, "DriverNetManager", "uploadOrderInfo", "司机端，上传订单信息, 失败！！", e);
                    } catch (Throwable t) {
                        TxLogger.exception(OrderReporter.this.testMode, OrderReporter.this.orderId, "DriverNetManager", "uploadOrderInfo", "司机端，上传订单信息, 出现异常！！", t);
                    }
                }
            });
        } catch (Throwable th) {
            TxLogger.exception(this.testMode, this.orderId, "DriverNetManager", "uploadOrderInfo", "", th);
        }
    }

    /**
     * Runs only while the session's order state is 2 or lower and an order id is set. Otherwise
     * nothing is queued and no 3000 message is posted.
     */
    public final void queryPassengerPosition() {
        try {
            if (this.session != null && this.session.getOrderState() <= 2 && !TextUtils.isEmpty(this.orderId)) {
                PassengerPositionRequest request = new PassengerPositionRequest(this.orderId);
                ThreadPool.getInstance().execute(new Runnable() {
                    public final void run() {
                        DriverResultPacket resultPacket = null;
                        try {
                            if (TxLogger.verbose) {
                                TxLogger.debug("司机端，请求乘客位置", OrderReporter.this.testMode);
                            }
                            resultPacket = new PassengerPositionTask(OrderReporter.this.context, request).execute();
                        } catch (AMapException2 e) {
                            // An AMapException2 becomes an error packet carrying its code and
                            // message, so the receiver of 3000 can tell a server-side failure from
                            // a null packet.
                            resultPacket = new DriverResultPacket();
                            resultPacket.errorCode = e.getErrorCode();
                            resultPacket.errorMessage = e.getErrorMessage();
                            TxLogger.warn(OrderReporter.this.testMode, OrderReporter.this.orderId, "司机端，请求乘客位置失败，错误码：" + e.getErrorCode());
                        } catch (Throwable t) {
                            TxLogger.warn(OrderReporter.this.testMode, OrderReporter.this.orderId, "司机端，请求乘客位置失败，\u0020异常信息：" + t.getMessage());
                        } finally {
                            // Posted in finally, so 3000 always follows a queued query. The packet
                            // is null when a throwable other than AMapException2 was caught.
                            OrderReporter.this.postMessage(3000, resultPacket, false, 0);
                        }
                    }
                });
            }
        } catch (Throwable th) {
            TxLogger.exception(this.testMode, this.orderId, "DriverNetManager", "queryUserInfo", "", th);
        }
    }

    /**
     * The route and SDK versions come from the navigator, so the query is only queued when
     * getNavi() returns non-null. Otherwise no 3001 message is sent.
     */
    public final void queryRouteByOrderId() {
        try {
            if (this.session != null) {
                RouteQueryRequest routeQueryRequest = new RouteQueryRequest();
                routeQueryRequest.setOrderId(this.orderId);
                AMapNavi navi = this.session.getNavi();
                if (navi != null) {
                    routeQueryRequest.setRouteSdkVersion(navi.getRouteSdkVersion());
                    routeQueryRequest.setRouteVersion(navi.getRouteVersion());
                    final RouteQueryRequest routeQueryRequest2 = routeQueryRequest;
                    ThreadPool.getInstance().execute(new Runnable() {
                        public final void run() {
                            SelectRouteResult selectionResult = null;
                            try {
                                TxLogger.info(OrderReporter.this.testMode, OrderReporter.this.orderId, "司机端，根据订单号查询路线");
                                selectionResult = new RouteQueryTask(OrderReporter.this.context, routeQueryRequest2).execute();
                            } catch (AMapException2 e) {
                                selectionResult = new SelectRouteResult();
                                selectionResult.code = e.getErrorCode();
                                selectionResult.message = e.getErrorMessage();
                                TxLogger.warn(OrderReporter.this.testMode, OrderReporter.this.orderId, "司机端，根据订单号查询路线失败，错误码：" + e.getErrorCode());
                            } catch (Throwable t) {
                                TxLogger.warn(OrderReporter.this.testMode, OrderReporter.this.orderId, "司机端，根据订单号查询路线失败，异常信息：" + t.getMessage());
                            } finally {
                                // As with 3000, message 3001 is posted in every outcome of the
                                // task. Its payload is null after a non-AMapException2 failure.
                                OrderReporter.this.postMessage(3001, selectionResult, false, 0);
                            }
                        }
                    });
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, "DriverNetManager", "queryRouteBinByOrderId");
        }
    }

    /**
     * Runs the track request on the calling thread and returns true only when the server result
     * code is 0. The code stays 1000 whenever no result arrives or an exception is caught. The
     * message id depends on the body: non-empty tracks give 3003, otherwise non-null routePoints
     * give 3004, and otherwise the default 3002 is used without an info log.
     */
    private boolean uploadRouteTrack(TrackUploadRequest trackUploadRequest) {
        int resultCode = 1000;
        String currentMsg = "";
        UploadResult2 uploadResult = null;
        int msgId = 3002;
        try {
            if (trackUploadRequest.getBody().tracks == null || trackUploadRequest.getBody().tracks.size() <= 0) {
                if (trackUploadRequest.getBody().routePoints != null) {
                    currentMsg = "上传路况数据";
                    msgId = 3004;
                }
            } else {
                currentMsg = "上传轨迹数据";
                msgId = 3003;
            }
            if (!TextUtils.isEmpty(currentMsg)) {
                TxLogger.info(this.testMode, this.orderId, currentMsg);
            }
            uploadResult = new TrackUploadTask(this.context, trackUploadRequest).execute();
            if (uploadResult != null) {
                resultCode = uploadResult.resultCode;
            }
        } catch (AMapException2 e) {
            uploadResult = new UploadResult2();
            resultCode = 1000;
            uploadResult.resultCode = 1000;
            uploadResult.resultMessage = e.getErrorMessage();
            TxLogger.warn(this.testMode, this.orderId, currentMsg + "失败！错误码：" + e.getErrorCode());
        } catch (Throwable th) {
            ErrorReporter.report(th, "DriverNetManager", "uploadRouteTrackSync");
            resultCode = 1000;
        } finally {
            // Posted in finally, so the result message goes out even on failure. After a
            // non-AMapException2 throwable its payload is null.
            postMessage(msgId, uploadResult, false, 0);
        }
        if (resultCode == 0) {
            return true;
        }
        TxLogger.warn(true, this.orderId, currentMsg + "失败！错误码：" + resultCode);
        return false;
    }

    /**
     * Queues a single-vehicle upload built from the given location and the inherited
     * orderProperty's car info. It is skipped with a warning when the location, order id, car info
     * or vehicle id is missing. Failures from the request are dropped without a log, and other
     * throwables are only printed.
     */
    public final void uploadVehicleInfo(final Location location) {
        try {
            ThreadPool.getInstance().execute(new Runnable() {
                public final void run() {
                    try {
                        if (OrderReporter.this.orderProperty != null) {
                            CarInfo carInfo = OrderReporter.this.orderProperty.getCarInfo();
                            if (location == null || TextUtils.isEmpty(OrderReporter.this.orderProperty.getOrderId()) || carInfo == null || TextUtils.isEmpty(carInfo.getVehicleID())) {
                                TxLogger.warn(true, OrderReporter.this.orderProperty.getOrderId(), "doVehicleInfoUpload 上传车辆轨迹信息，\u0020关键信息为空，无法进行上传");
                                return;
                            }
                            TxLogger.info(true, OrderReporter.this.orderProperty.getOrderId(), "doVehicleInfoUpload 上传车辆轨迹信息");
                            UploadBody vehicleUploadBody = new UploadBody();
                            vehicleUploadBody.key = ApiKeyProvider.getKey(OrderReporter.this.context);
                            vehicleUploadBody.msgId = UUID.randomUUID().toString();
                            vehicleUploadBody.time = System.currentTimeMillis();
                            vehicleUploadBody.type = "vehicles";
                            List<VehicleInfo2> vehicles = new ArrayList();
                            VehicleInfo2 vehicleInfo = new VehicleInfo2();
                            // The city falls back to the fixed code "010" when empty; it is stored
                            // in extraInfo.
                            vehicleInfo.extraInfo = TextUtils.isEmpty(carInfo.getCity()) ? "010" : carInfo.getCity();
                            vehicleInfo.vehicleId = carInfo.getVehicleID();
                            // Coordinates are cut, not rounded, to six decimals by the int cast.
                            // For example, 39.9087654321 becomes 39908765 and then 39.908765. A
                            // latitude of at most 90 times 1e6 fits in an int.
                            vehicleInfo.location = new LatLng(((double) ((int) (location.getLatitude() * 1000000.0d))) / 1000000.0d, ((double) ((int) (location.getLongitude() * 1000000.0d))) / 1000000.0d);
                            vehicleInfo.orderId = OrderReporter.this.orderProperty.getOrderId();
                            vehicleInfo.accuracy = location.getAccuracy();
                            vehicleInfo.speed = location.getSpeed();
                            vehicleInfo.direction = location.getBearing();
                            // The state is always sent as 1 for this upload.
                            vehicleInfo.state = 1;
                            vehicleInfo.timestamp = location.getTime();
                            vehicleInfo.vehicleType = carInfo.getVehicleType();
                            vehicles.add(vehicleInfo);
                            vehicleUploadBody.vehicles = vehicles;
                            VehicleUploadParams vParams = new VehicleUploadParams(vehicleUploadBody);
                            try {
                                new VehicleInfoUploadRequest(OrderReporter.this.context, vParams).execute();
                            } catch (AMapException2 e) {
                            }
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Runs synchronously and returns the driver's past trace points, or null. It needs a navigator
     * with a path, order state 3, the passed-trace overlay option on, orderProperty, an order id
     * and a service id. The trace is queried from the session's navigation start time up to now.
     */
    public final List<LatLng> queryHistoryPoints() {
        if (this.session.getNavi() == null) {
            return null;
        }
        AMapNaviPath naviPath = this.session.getNavi().getNaviPath();
        if (naviPath == null) {
            return null;
        }
        long endTime = System.currentTimeMillis();
        if (this.session.getOrderState() != 3 || !this.session.getOverlayOptions().isDrawPassedTrace() || this.orderProperty == null) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(this.orderId) || TextUtils.isEmpty(this.orderProperty.getServiceId())) {
                return null;
            }
            TraceQueryResult traceQueryResult = CommonUtils.queryTrace(this.context, this.orderId, this.session.getOrderState(), this.orderProperty.getServiceId(), this.session.getNaviStartTime(), endTime, true);
            if (traceQueryResult == null) {
                return null;
            }
            if (traceQueryResult.traceResult == null || traceQueryResult.traceResult.tracks == null || traceQueryResult.traceResult.tracks.size() <= 0) {
                TxLogger.warn(true, this.orderId, "司机端, 查询历史轨迹，没有轨迹数据！！");
                return null;
            }
            // Only the first track in the result is used; any further tracks are ignored.
            List linkPoints = traceQueryResult.traceResult.tracks.get(0).getPoints();
            if (linkPoints == null || linkPoints.size() <= 0) {
                TxLogger.warn(true, this.orderId, "司机端, 查询历史轨迹，轨迹中没有位置点！！");
                return null;
            }
            if (TxLogger.verbose) {
                TxLogger.debug("查询历史轨迹，历史轨迹点个数：" + linkPoints.size(), true);
            }
            List<LatLng> points = CommonUtils.toLatLngList(linkPoints);
            // The route's coordinate list must hold at least two points. Otherwise get(1) throws,
            // and the catch below turns that into a null result.
            NaviLatLng naviLatLng = naviPath.getCoordList().get(0);
            NaviLatLng naviLatLng2 = naviPath.getCoordList().get(1);
            LatLng latLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
            LatLng latLng2 = new LatLng(naviLatLng2.getLatitude(), naviLatLng2.getLongitude());
            // Cut the history trace at the point closest to the start of the current route.
            Pair calShortestDistancePoint = SpatialRelationUtil.calShortestDistancePoint(points, latLng, CommonUtils.calculateAngle(latLng, latLng2), 2.0d);
            if (calShortestDistancePoint != null) {
                // The end index is one past the matched point but never more than size minus one.
                // With 10 points, a match at index 4 gives the first 5 points, while a match at
                // index 9 gives the first 9. When no point matches within the 2.0 tolerance passed
                // in, the whole list is returned.
                return points.subList(0, Math.min(((Integer) calShortestDistancePoint.first).intValue() + 1, points.size() - 1));
            }
            return points;
        } catch (Throwable th) {
            TxLogger.exception(true, this.orderId, "DriverNetManager", "doQueryHistoryPoints", "查询历史轨迹 异常！", th);
            return null;
        }
    }

    /**
     * Builds one track upload from the session's route record and sends it on the calling thread.
     * Only uploads that go through uploadRouteTrack can set routeLocked and lastActionTime again.
     * When routeLocked is set, immediate calls leave out route and track data, so they cannot
     * replace that data.
     */
    public final void uploadTrack(boolean immediate, boolean includeTraffic) {
        boolean shouldUpload = true;
        try {
            int orderState = this.session.getOrderState();
            final RouteCalculator routeRecord = this.session.getRouteRecord();
            final DriverSessionState orderInfo = this.session.getOrderInfo();
            // Nothing is sent while the order state is 0, the order id is invalid per CommonUtils,
            // or there is no route record with a route.
            if (orderState != 0 && !CommonUtils.isInvalidOrderId(this.orderId) && routeRecord != null && routeRecord.getRoute() != null) {
                if (!immediate) {
                    // Non-immediate calls are spaced at least 1000 ms after the last successful
                    // locked upload. If only 300 ms have passed, message 104 is sent to the
                    // session with a 700 ms delay and this call returns without uploading.
                    long currentMills = System.currentTimeMillis() - orderInfo.lastActionTime;
                    if (currentMills < 1000) {
                        this.session.sendMessage(104, 1000 - currentMills);
                        return;
                    }
                }
                if (orderInfo.routeLocked && immediate) {
                    shouldUpload = false;
                }
                TrackUploadBody trackUploadBody = new TrackUploadBody();
                trackUploadBody.orderId = this.orderId;
                trackUploadBody.orderStatus = orderState;
                // In state 2 during navigation, the path id, tracks and route type are left out
                // even when shouldUpload holds.
                boolean attachRoute = !(orderState == 2 && orderInfo.navigating);
                if (shouldUpload && attachRoute) {
                    trackUploadBody.pathId = String.valueOf(routeRecord.getPathId());
                    trackUploadBody.tracks = routeRecord.getTracks();
                    trackUploadBody.routeType = routeRecord.getRouteType();
                }
                // Route points go in when shouldUpload or includeTraffic holds, so an immediate
                // call made while locked can still carry traffic data if asked to.
                if ((shouldUpload || includeTraffic) && routeRecord.getRoutePoints() != null && routeRecord.getRoutePoints().size() > 0) {
                    trackUploadBody.routePoints = CommonUtils.formatRoutePoints(routeRecord.getRoutePoints());
                }
                // Order type 1 sends the session's user statuses as extra. Every other type sends
                // the way-point steps, plus the start and end POIs when the order is paused and
                // there are steps or shouldUpload holds. Nothing is set if OrderExtra reports
                // itself invalid.
                if (this.session.getOrderType() == 1) {
                    List list = this.session.getUserStatusList();
                    if (list != null && list.size() > 0) {
                        trackUploadBody.extra = CommonUtils.formatUserStatuses(list);
                    }
                } else {
                    DriverTrack wayPointManager = this.session.getWayPointManager();
                    List steps = wayPointManager != null ? wayPointManager.getSteps() : null;
                    OrderExtra orderExtra = new OrderExtra();
                    boolean hasSteps = steps != null && steps.size() > 0;
                    if (hasSteps) {
                        orderExtra.setSteps(steps);
                    }
                    if (orderInfo.paused && (hasSteps || shouldUpload)) {
                        orderExtra.setStartPoi(this.session.getStartPoi());
                        orderExtra.setEndPoi(this.session.getEndPoi());
                    }
                    if (orderExtra.isValid()) {
                        trackUploadBody.extra = CommonUtils.formatOrderExtra(orderExtra);
                    }
                }
                trackUploadBody.route = routeRecord.getRoute();
                trackUploadBody.routeTime = routeRecord.getRouteTime();
                trackUploadBody.remainDistance = routeRecord.getRemainingDistance();
                trackUploadBody.remainTime = routeRecord.getRemainingTime();
                trackUploadBody.naviType = routeRecord.getNaviType();
                trackUploadBody.sessionType = routeRecord.getSessionType();
                boolean hasRelayInfo = false;
                SCTXRelayOrderInfo relayOrderInfo = routeRecord.getRelayOrderInfo();
                if (relayOrderInfo != null) {
                    hasRelayInfo = true;
                    trackUploadBody.relayOrderInfo = relayOrderInfo;
                    // relayFlag is 1 only when relay info exists and an upload is still pending.
                    // That flag alone forces the uploadRouteTrack path below.
                    if (orderInfo.hasPendingUpload) {
                        trackUploadBody.relayFlag = 1;
                    }
                }
                TrackUploadRequest trackUploadRequest = new TrackUploadRequest(trackUploadBody);
                if (shouldUpload) {
                    // The lock is cleared before sending and is set again only after a successful
                    // uploadRouteTrack. A shouldUpload call that takes the immediate branch leaves
                    // it false.
                    orderInfo.routeLocked = false;
                }
                // Non-immediate calls, traffic requests and relay uploads go through
                // uploadRouteTrack, whose success also clears the pending-relay flag. The
                // remaining immediate calls try the long-lived connection first.
                if (!immediate || includeTraffic || trackUploadBody.relayFlag == 1) {
                    if (uploadRouteTrack(trackUploadRequest)) {
                        if (shouldUpload) {
                            orderInfo.routeLocked = true;
                            orderInfo.lastActionTime = System.currentTimeMillis();
                        }
                        if (hasRelayInfo) {
                            orderInfo.hasPendingUpload = false;
                        }
                    }
                } else {
                    int resultCode = 1000;
                    UploadResult2 uploadResult = null;
                    TrackUploadTask task = new TrackUploadTask(this.context, trackUploadRequest);
                    // Try the long-lived connection first, then fall back to a plain request.
                    if (isConnected()) {
                        if (TxLogger.verbose) {
                            TxLogger.debug("通过长链接上传司机位置", this.testMode);
                        }
                        task.longLinkEnabled = true;
                        if (!sendData(task.getUploadRequest().toString())) {
                            if (TxLogger.verbose) {
                                TxLogger.warn(this.testMode, this.orderId, "通过长链接上传司机位置失败");
                            }
                        } else {
                            // A successful send over the long-lived connection ends the call here,
                            // with no 3002 message and no server result code.
                            return;
                        }
                    }
                    try {
                        if (TxLogger.verbose) {
                            TxLogger.debug("上传司机位置", this.testMode);
                        }
                        // This is reached when there is no connection or the long-link send
                        // failed, and the same task is then run as a plain request.
                        task.longLinkEnabled = false;
                        uploadResult = task.execute();
                        if (uploadResult != null) {
                            resultCode = uploadResult.resultCode;
                        }
                    } catch (AMapException2 e) {
                        uploadResult = new UploadResult2();
                        uploadResult.resultCode = 1000;
                        uploadResult.resultMessage = e.getErrorMessage();
                        TxLogger.warn(this.testMode, this.orderId, "上传司机位置，失败！错误码：" + e.getErrorCode());
                    } catch (Throwable th) {
                        ErrorReporter.report(th, "DriverNetManager", "uploadRouteTrackSync");
                    } finally {
                        // Message 3002 is posted in every outcome of the plain request. Its
                        // payload is null when a throwable other than AMapException2 was caught.
                        postMessage(3002, uploadResult, false, 0L);
                    }
                    // resultCode stays 1000 when the request returns null or throws, so those
                    // cases are logged as failures too.
                    if (resultCode != 0) {
                        TxLogger.warn(true, this.orderId, "上传司机位置，失败！错误码：" + resultCode);
                    }
                }
            }
        } catch (Throwable th) {
            TxLogger.exception(true, this.orderId, "DriverNetManager", "uploadTrack", "uploadTrack 异常！", th);
        }
    }

    /**
     * Maps known data types to message codes and forwards the payload after a 100 ms delay.
     * Unknown types and a null message are ignored.
     */
    @Override
    protected final void onPushData(PushMessage pushMessage) {
        int msgWhat = -1;
        if (pushMessage != null) {
            String dataType = pushMessage.getDataType();
            if ("0_0".equals(dataType)) {
                TxLogger.info(this.testMode, this.orderId, "司机端，收到途经点push消息");
                msgWhat = 1100;
            } else if ("dt_selectpath".equals(dataType)) {
                TxLogger.info(this.testMode, this.orderId, "司机端，收到选路push消息");
                msgWhat = 1101;
            } else if ("0_3".equals(dataType)) {
                TxLogger.info(this.testMode, this.orderId, "司机端，收到push的UserInfo消息");
                msgWhat = 1102;
            }
            if (msgWhat != -1) {
                // Way-point pushes are posted twice with the same payload, first with the flag
                // false and then with it true. The other two types are posted only once, with
                // true.
                if (msgWhat == 1100) {
                    postMessage(1100, pushMessage.getPayload(), false, (long) 100);
                }
                postMessage(msgWhat, pushMessage.getPayload(), true, (long) 100);
            }
        }
    }

    /**
     * Wraps the reported error in an UploadResult2 and posts it under 3002, the same code used for
     * immediate track-upload results, so both reach the same receiver.
     */
    @Override
    protected final void onMessage(int errorCode, String errorMessage, String errorDetail) {
        UploadResult2 upResult = new UploadResult2();
        upResult.resultCode = errorCode;
        upResult.resultMessage = errorMessage;
        upResult.resultDetail = errorDetail;
        postMessage(3002, upResult, false, 0L);
    }
}
