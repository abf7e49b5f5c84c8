/*
 * Runs one ride order on the driver side. It takes the order's points and state changes, asks the
 * navigation SDK for drive routes, draws them through RouteCameraController, and sends positions,
 * routes and events out through OrderReporter. Route calculation and reporter work are posted as
 * numbered messages to ActionHandler on a private HandlerThread; sendMessage first drops any
 * pending message with the same code, so a burst of requests becomes one run. DriverSessionState
 * orderState is the state shared by the public methods, the location listener and the navigation
 * callbacks in DriverRouteManagerListener. Positions come from LocationHelper and from navigation
 * fixes, and each navigation fix pauses the helper's uploads for 30 s. A caller constructs the
 * controller, sets an order through one of the setOrderProperty methods, moves it through
 * setOrderState and finishes with destroy.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.CarInfo;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXNaviView;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.ui.SCTXInfoWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * orderState.state drives most branches. State 0 ignores positions, state 1 routes to the start
 * POI, state 2 waits at the pickup, state 3 routes to the end POI, and state 4 stops location,
 * navigation and uploads. orderState.previousState holds the order type: 0 is a plain order and 1
 * a carpool order with per-passenger waypoints.
 */
public final class DriverRouteController
{
	/**
	 * Obtained lazily by initLocation. Case 4 of setOrderState sets it to null so that a later
	 * initOrderProperty can attach the listener and start it again.
	 */
	private LocationHelper locationHelper;
	private Context context;
	private AMap map;
	private AMapNavi navi;
	/**
	 * Connects navigation events to managerListener. destroy detaches it before the navigation
	 * instance is destroyed.
	 */
	private NaviEventForwarder eventDispatcher;
	/**
	 * Uploads tracks, order state, route queries and exchange messages. Its handler is the
	 * animator's handler, so both post to the same queue.
	 */
	private OrderReporter reporter = null;
	/**
	 * Receives animation bundles from uploadPosition to move the car marker. scheduleAnimation is
	 * called on it without a null check, so it must exist while positions arrive.
	 */
	private DriverResponseHandler animator = null;
	/**
	 * Holds the order's waypoints; the location, route calculation, marker and launch code all
	 * read it.
	 */
	private DriverTrack wayPointManager;
	private HandlerThread actionThread;
	/**
	 * Every message code is handled in ActionHandler.handleMessage. It is set to null in destroy,
	 * which turns sendMessage and postMessage into no-ops from then on.
	 */
	private Handler actionHandler;
	private RouteConfig config = new RouteConfig();
	/**
	 * Shared between the caller's thread, the location callbacks and the action thread. Its fields
	 * are read and written from all of them without locking.
	 */
	private DriverSessionState orderState = new DriverSessionState();
	private RouteOverlayOptions overlayOptions;
	private SCTXInfoWindow infoWindow;
	private AMap.InfoWindowAdapter infoWindowAdapter = null;
	private String focusRouteId = null;
	/**
	 * Built by applyCarInfo from the order's CarInfo. It is given to navigation and to the
	 * parameters of launchNavi; it stays null for vehicle type 1 or an empty plate.
	 */
	private AMapCarInfo carInfo = null;
	/**
	 * Last coordinate reported by navigation in onLocationChange, used to measure the distance
	 * from a waypoint already reached.
	 */
	private LatLng currentLatLng;
	private SCTXNaviView naviView = null;
	/**
	 * Set true only when onCalculateRouteSuccess accepts a result. setOrderState clears it, so
	 * launchNavi asks for a fresh calculation after each state change until a new route arrives.
	 */
	private volatile boolean routeCalculated = false;
	/**
	 * Tag "<orderId>_<state>" written into the navigation settings on each state change. For
	 * example, order A1 entering state 3 gets "A1_3", and state-3 routes that lack this tag are
	 * discarded.
	 */
	private volatile String labelId = null;
	/**
	 * First waypoint reported as reached. onLocationChange checks it until the driver leaves the
	 * arrival radius, and it is cleared by each calculation and by state 4.
	 */
	private StepItem arrivedWayPoint;
	/**
	 * Prevents the overshoot check from queuing more calculations while one is pending. Both
	 * calculation callbacks and each state change clear it.
	 */
	private volatile boolean rerouteInProgress = false;

	/**
	 * Handles fixes from LocationHelper. It uploads them when navigation is not driving the
	 * position, watches for driving past the end of the route, and sends vehicle info in state 3.
	 */
	private LocationHelper.LocationListener locationListener = new LocationHelper.LocationListener()
    {
        @Override
        public final void onLocationChanged(AMapLocation location) {
            if (location == null) {
                return;
            }

            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            // Stored before the state check so that the order records written by the setters carry
            // the latest position even in state 0.
            orderState.lastLatLng = point;

            if (orderState.state == 0) {
                return;
            }

            // Fixes with an accuracy of 50 m or worse update lastLatLng but skip position upload
            // and the overshoot check. The vehicle-info upload below still runs for them.
            if (location.getAccuracy() < 50.0f) {
                // while a route is followed in states 1 and 3, navigation supplies the position instead
                boolean shouldUpload = orderState.enabled 
                    && !((orderState.state == 1 || orderState.state == 3) 
                    && !orderState.animate);
                if (shouldUpload) {
                    uploadPosition(
                        location.getBearing(),
                        point,
                        -1,
                        false,
                        false
                    );
                }

                // animate becomes true on arrival callbacks. After arriving in state 1 or 3, a fix
                // beyond the end of the path means the driver drove past the destination.
                boolean needReroute = orderState.animate 
                    && routeCalculated 
                    && (orderState.state == 1 || orderState.state == 3);
                if (needReroute && navi != null) {
                    AMapNaviPath path = navi.getNaviPath();
                    if (path != null) {
                        List<NaviLatLng> coords = path.getCoordList();
                        if (!CommonUtils.isEmpty(coords)) {
                            NaviLatLng endCoord = coords.get(coords.size() - 1);
                            int locType = location.getLocationType();
                            LatLng endPoint = new LatLng(
                                endCoord.getLatitude(),
                                endCoord.getLongitude()
                            );
                            float dist = AMapUtils.calculateLineDistance(endPoint, point);
                            // Only fixes of location type 1 count. Example: with a reroute
                            // distance of 200, a fix 250 m from the last path coordinate triggers
                            // one forced recalculation, and a fix 150 m away does not.
                            boolean needReroute2 = locType == 1 && dist > (float) config.getRerouteDistance();
                            if (needReroute2 && !rerouteInProgress) {
                                TxLogger.info(
                                    true,
                                    orderState.logTag,
                                    "驶过终点超过" + config.getRerouteDistance() + "米，触发重新算路！！"
                                );
                                rerouteInProgress = true;
                                // Code 106 runs doCalculateRoute(true) after 100 ms. The flag is
                                // cleared again when the calculation succeeds or fails, or when
                                // the order state changes.
                                sendMessage(106, 100);
                            }
                        }
                    }
                }
            }

            // Vehicle info is throttled per interval in state 3. Example: with an interval of 5000
            // ms, a fix 4 s after the last send is skipped and one 6 s after is sent, which resets
            // lastStatusTime.
            if (config.isVdcUploadEnabled() && reporter != null && orderState.state == 3) {
                long interval = 5000;
                if (overlayOptions != null) {
                    interval = overlayOptions.getIntervalUploadDriverPositionByVDC();
                }
                long now = System.currentTimeMillis();
                if (now - orderState.lastStatusTime >= interval) {
                    reporter.uploadVehicleInfo(location);
                    orderState.lastStatusTime = now;
                }
            }
        }
    };
	/**
	 * Applied to routeOverlay whenever applyRouteOptions runs, so a rebuilt overlay keeps the
	 * follow mode the caller last chose.
	 */
	private volatile boolean followEnabled = false;
	/**
	 * Route model shared with the overlay and the reporter: points, path id, segments, car
	 * position, bearing, remaining distance and time.
	 */
	private RouteCalculator routeRecord;
	private DriverRouteManager.DriverRouteCallback routeCallback;
	private DriverRouteManager.OnSelectRouteListener selectRouteListener;
	private RouteCameraController routeOverlay;
	/**
	 * Route ids from the last accepted calculation, passed to
	 * DriverRouteCallback.onCalculateRouteSuccess.
	 */
	private int[] routeIds;
	/**
	 * Navigation listener, map info-window adapter and route-focus listener at once. It is also
	 * the default adapter when the options give none.
	 */
	private DriverRouteManagerListener managerListener;

	/**
	 * Uses a plain map. orderState.isOffline stays at its default.
	 */
	public DriverRouteController(Context context, AMap map, RouteOverlayOptions options)
	{
		initController(context, map, options);
	}

	/**
	 * The map comes from the navigation view, which also receives the overlay options; with a null
	 * view the map is null and no overlay is drawn.
	 */
	public DriverRouteController(Context context, SCTXNaviView view, RouteOverlayOptions options)
	{
		this.naviView = view;
		AMap map = null;
		if (naviView != null)
		{
			map = naviView.getMap();
			naviView.setRouteOverlayOptions(options);
		}
		initController(context, map, options);
		orderState.isOffline = true;
	}

	/**
	 * Validates the order and applies it. The start and end POIs and waypoints set by earlier
	 * calls are kept as they are.
	 */
	public final void setOrderProperty(OrderProperty property) throws AMapException
	{
		checkOrderProperty(property);
		initOrderProperty(property);
	}

	/**
	 * Validation runs before the start POI check, so car info is already applied when an invalid
	 * pickup throws. The end POI is stored even when null.
	 */
	public final void setOrderPropertyWithPois(OrderProperty paramOrderProperty, Poi startPoi, Poi endPoi, List<Poi> wayPois) throws AMapException
	{
		checkOrderProperty(paramOrderProperty);
		String orderId = "";
		if (paramOrderProperty != null) {
            orderId = paramOrderProperty.getOrderId();
        }
        
        if (!CommonUtils.isValidPoi(startPoi)) {
            TxLogger.warn(true, orderId, "设置包含起点、终点、途径点的订单信息(POI类型），上车点无效！");
            throw new AMapException("上车点无效，请设置正确的上车点！");
        }
        
        orderState.startPoi = startPoi;
        orderState.endPoi = endPoi;
        if (wayPointManager != null) {
            wayPointManager.setWayPois(wayPois);
        }
        initOrderProperty(paramOrderProperty);
	}

	/**
	 * A null end keeps the previously stored end POI. The waypoints are replaced by the given
	 * coordinates.
	 */
	public final void setOrderPropertyWithPath(OrderProperty property, LatLng start, LatLng end, List<LatLng> wayPois) throws AMapException
	{
		checkOrderProperty(property);
		String orderId = "";
		if (property != null) {
            orderId = property.getOrderId();
        }
        
        if (start == null) {
            TxLogger.warn(true, orderId, "setOrderProperty2 设置包含起点、终点、途径点坐标的订单信息, 上车点为空！");
            throw new AMapException("上车点无效，请设置正确的上车点");
        }
        
        orderState.startPoi = new Poi(null, start, null);
        if (end != null) {
            orderState.endPoi = new Poi(null, end, null);
        }
        
        if (wayPointManager != null) {
            wayPointManager.setWayLatLngs(wayPois);
        }
        
        initOrderProperty(property);
	}

	/**
	 * Like setOrderPropertyWithPath, but without waypoints: existing waypoints are cleared before
	 * the order is applied.
	 */
	public final void setOrderPropertyWithPoints(OrderProperty property, LatLng start, LatLng end) throws AMapException
	{
		checkOrderProperty(property);
		String orderId = "";
		if (property != null) {
            orderId = property.getOrderId();
        }
        
        if (start == null) {
            TxLogger.warn(true, orderId, "setOrderProperty3 设置包含起点、终点坐标的订单信息, 上车点为空！");
            throw new AMapException("上车点无效，请设置正确的上车点");
        }
        
        orderState.startPoi = new Poi(null, start, null);
        if (end != null) {
            orderState.endPoi = new Poi(null, end, null);
        }
        
        if (wayPointManager != null) {
            wayPointManager.clear();
        }
        
        initOrderProperty(property);
	}

	/**
	 * A null config falls back to defaults. retryLimit is 10 in car-hailing mode and otherwise the
	 * configured route strategy, and doCalculateRoute and launchNavi use it as the route strategy.
	 */
	public final void setRouteConfig(RouteConfig config)
	{
	    this.config = (config == null) ? new RouteConfig() : config;
    	if (this.config.isCarHailingMode()) {
            orderState.retryLimit = 10;
        } else {
            orderState.retryLimit = this.config.getRouteStrategy();
        }
    
    	orderState.uploadIntervalMs = this.config.getUploadInterval();
    	orderState.userLocationVisible = this.config.isPassengerSelectRouteEnabled();
    	orderState.syncMode = this.config.getWaitingMode();
    	// Waiting mode 1 makes state 2 calculate and draw toward the end POI instead of the
    	// pickup, as doCalculateRoute and drawRoutes test navigating.
    	if (this.config.getWaitingMode() == 1) {
            orderState.navigating = true;
        } else {
            orderState.navigating = false;
        }
        
    	// Mirrors the config into the overlay options that new overlays and the navigation view
    	// are built from, so later rebuilds keep these settings.
    	if (overlayOptions != null) {
            RoutePadding margin = this.config.getMargin();
            boolean locationVisible = this.config.isUserLocationVisible();
            overlayOptions.intervalUploadDriverPosition(this.config.getUploadInterval());
            overlayOptions.setAutoZoomToSpanEnable(this.config.isAutoZoomToSpanEnabled());
            overlayOptions.forceZoomToSpanWhenRouteUpdate(this.config.isForceZoomToSpan());
            overlayOptions.setUserLocationVisible(locationVisible);
            overlayOptions.drawPassedTrace(this.config.isDrawPassedTrace());
            if (margin != null) {
                overlayOptions.margin(
                    margin.getLeft(),
                    margin.getRight(),
                    margin.getTop(),
                    margin.getBottom()
                );
            }
        }
        
    	// Pushes the same settings to an existing overlay and may queue a passenger-position
    	// query.
    	applyRouteOptions();
    	// autoZoom carries the multiple-route navigation flag; launchNavi passes it on to the
    	// navigation page.
    	orderState.autoZoom = this.config.isMultipleRouteNaviMode();
    	if (navi != null) {
            navi.setMultipleRouteNaviMode(this.config.isMultipleRouteNaviMode());
        }
        
    	if (naviView != null) {
            naviView.setRouteOverlayOptions(overlayOptions);
        }
	}

	/**
	 * Applies the margin, zoom, style, passed-trace and follow settings to the live overlay. When
	 * the user location is visible it queues message 101 at once, which asks the reporter for the
	 * passenger position.
	 */
	private void applyRouteOptions() {
        RoutePadding margin = config.getMargin();
        boolean locationVisible = config.isUserLocationVisible();
        if (routeOverlay != null) {
            if (margin != null) {
                routeOverlay.setMargin(
                    margin.getLeft(),
                    margin.getRight(),
                    margin.getTop(),
                    margin.getBottom()
                );
            }
            routeOverlay.setAutoZoomToSpanEnable(config.isAutoZoomToSpanEnabled());
            routeOverlay.setForceZoomToSpan(config.isForceZoomToSpan());
            routeOverlay.setOverlayStyle(config.getOverlayStyle());
            if (!locationVisible) {
                routeOverlay.hideUserLocation();
            }
            routeOverlay.setDrawPassedTrace(config.isDrawPassedTrace());
            if (followEnabled) {
                routeOverlay.startFollow();
            } else {
                routeOverlay.stopFollow();
            }
        }
        
        if (locationVisible) {
            sendMessage(101, 0);
        }
    }

	/**
	 * Rejects a null order or one with an empty id by logging and throwing AMapException. As a
	 * side effect it rebuilds carInfo.
	 */
	private void checkOrderProperty(OrderProperty property) throws AMapException
	{
		if (property == null) {
            TxLogger.warn(true, "", "设置订单信息，订单信息为空！！");
            throw new AMapException("订单信息为空，请正确设置订单信息");
        }
        
        if (TextUtils.isEmpty(property.getOrderId())) {
            TxLogger.warn(true, "", "设置订单信息，订单ID为空！！");
            throw new AMapException("订单ID为空，请正确设置订单信息");
        }
        
        applyCarInfo(property);
	}

	/**
	 * carInfo is reset first, so an order without usable car data clears the previous one. Power
	 * type 1 maps to car type "2" and every other value to "0". Navigation receives the info only
	 * if it already exists.
	 */
	private void applyCarInfo(OrderProperty property) {
	    carInfo = null;
        if (property != null) {
            CarInfo sctxCarInfo = property.getCarInfo();
            if (sctxCarInfo != null) {
                int vehicleType = sctxCarInfo.getVehicleType();
                String plateNumber = sctxCarInfo.getPlateNumber();
                if (vehicleType != 1 && !TextUtils.isEmpty(plateNumber)) {
                    carInfo = new AMapCarInfo();
                    carInfo.setCarNumber(plateNumber);
                    switch (sctxCarInfo.getPowerType()) {
                        case 0:
                            carInfo.setCarType("0");
                            break;
                        case 1:
                            carInfo.setCarType("2");
                            break;
                        case 2:
                            carInfo.setCarType("0");
                            break;
                        default:
                            carInfo.setCarType("0");
                    }
    
                    if (navi != null) {
                        TxLogger.info(true, property.getOrderId(), "设置车辆信息。 carType：" + carInfo.getCarType() + ", carNum: " + carInfo.getCarNumber());
                        navi.setCarInfo(carInfo);
                    }
                    OrderTracker.recordCarInfo(context, property.getOrderId(), orderState.state, orderState.lastLatLng, sctxCarInfo);
                }
            }
        }
    }

	/**
	 * The order type goes into previousState. Plain orders (type 0) prepare the overlay at once.
	 * Any exception is logged and swallowed, so the setter methods return normally after
	 * validation.
	 */
	private void initOrderProperty(OrderProperty orderProperty)
	{
		try
		{
			orderState.orderProperty = orderProperty;
			orderState.previousState = orderProperty.getOrderType();
			orderState.logTag = orderProperty.getOrderId();
			TxLogger.info(true, orderState.logTag, "initOrderProperty 初始化订单信息, orderID: " + orderProperty.getOrderId());
			if (orderState.previousState == 0) {
				initRouteOverlay();
			}
			// Marks the points as changed; the next successful calculation turns this into paused
			// so drawRoutes places the markers again.
			orderState.endPointChanged = true;
			if (routeRecord != null) {
				routeRecord.setOrderType(orderProperty.getOrderType());
			}
			if (reporter != null) {
				reporter.setOrderProperty(orderProperty);
			}
			if (eventDispatcher != null) {
				eventDispatcher.updateOrderId(orderProperty);
			}

			// Restarts location if state 4 released it, then queues status 0 to the reporter.
			initLocation();
			notifyOrderStatus(0);
			if (orderState.isOffline)
			{
				OrderTracker.recordNaviView(context, orderState.logTag, orderState.state, orderState.lastLatLng);
			}
			OrderTracker.recordOrderPoints(context, orderState.logTag, orderState.state, orderState.lastLatLng, orderState.startPoi, orderState.endPoi);
		}
		catch (Throwable e)
		{
			TxLogger.exception(true, orderState.logTag, "DriverRouteController", "initOrderProperty", "initOrderProperty 发生异常！", e);
		}
	}

	/**
	 * Sets paused so that drawRoutes moves the start and end markers. It builds the overlay once
	 * per map and afterwards only moves its markers.
	 */
	private void initRouteOverlay()
	{
		orderState.paused = true;
		LatLng startPoint = null;
		LatLng endPoint = null;
		if (orderState.startPoi != null) {
			startPoint = orderState.startPoi.getCoordinate();
		}
		if (orderState.endPoi != null) {
			endPoint = orderState.endPoi.getCoordinate();
		}
		if (map != null)
		{
			if (routeOverlay == null)
			{
				routeOverlay = new RouteCameraController(context,
						map,
						overlayOptions,
						startPoint,
						endPoint,
						managerListener, true,
						orderState.isOffline, orderState.enableUpload);
				applyRouteOptions();
			}
			else
			{
				routeOverlay.setStartPosition(startPoint);
				routeOverlay.setEndPosition(endPoint);
			}
		}
	}

	/**
	 * Order matters: the thread is started before its looper is taken for ActionHandler, and the
	 * reporter gets the animator's handler. Any failure is logged, which can leave later fields
	 * null.
	 */
	private void initController(Context context, AMap map, RouteOverlayOptions overlayOptions)
	{
		try
		{
			this.map = map;
			if (overlayOptions == null) {
				this.overlayOptions = new RouteOverlayOptions();
			} else {
				this.overlayOptions = overlayOptions;
			}
			if (context != null) {
				this.context = context.getApplicationContext();
			}
			orderState.carHailingConfig = new CarHailingConfig();
			actionThread = new ActionThread("DriverControllerActionThread");
			actionThread.start();
			actionHandler = new ActionHandler(actionThread.getLooper());
			reporter = new OrderReporter(this, this.context);
			animator = new DriverResponseHandler(this);
			reporter.setHandler(animator.getHandler());
			// The navigation instance comes from the library's getInstance; destroy stops and
			// destroys it.
			navi = AMapNavi.getInstance(this.context);
			navi.setMultipleRouteNaviMode(orderState.autoZoom);
			managerListener = new DriverRouteManagerListener();
			eventDispatcher = new NaviEventForwarder(navi, managerListener);
			wayPointManager = new DriverTrack();
			routeRecord = new RouteCalculator();
			// A positive upload interval in the overlay options overrides the default in
			// orderState.
			if ((this.overlayOptions != null) && (this.overlayOptions.getIntervalUploadDriverPosition() > 0)) {
				orderState.uploadIntervalMs = this.overlayOptions.getIntervalUploadDriverPosition();
			}
			if (this.map != null) {
				if ((this.overlayOptions != null) && (this.overlayOptions.getInfoWindowAdapter() != null)) {
					this.map.setInfoWindowAdapter(this.overlayOptions.getInfoWindowAdapter());
				} else {
					this.map.setInfoWindowAdapter(managerListener);
				}
			}
			// Strategy reset is keyed by logTag, which has no order id at this point.
			NaviRouteUtils.resetStrategy(this.context, orderState.logTag);
			initLocation();
		}
		catch (Throwable e)
		{
			TxLogger.exception(true, orderState.logTag, "DriverRouteController", "init", "初始化出错！", e);
		}
	}

	/**
	 * The same map is ignored. Otherwise the old overlay is destroyed and a new one is built and
	 * redrawn from routeRecord, so the route, waypoints and car info window reappear on the new
	 * map.
	 */
	public final void setMap(AMap aMap)
	{
		TxLogger.info(true, orderState.logTag, "setMap===>" + aMap);
		if (map == aMap) {
			return;
		}
		if (routeOverlay != null)
		{
			routeOverlay.destroy();
			routeOverlay = null;
		}
		map = aMap;
		if (map != null)
		{
			if ((overlayOptions != null) && (overlayOptions.getInfoWindowAdapter() != null)) {
				map.setInfoWindowAdapter(overlayOptions.getInfoWindowAdapter());
			} else {
				map.setInfoWindowAdapter(managerListener);
			}
			LatLng startPoint = null;
			LatLng endPoint = null;
			if (orderState.startPoi != null) {
				startPoint = orderState.startPoi.getCoordinate();
			}
			if (orderState.endPoi != null) {
				endPoint = orderState.endPoi.getCoordinate();
			}
			routeOverlay = new RouteCameraController(context,
					map,
					overlayOptions,
					startPoint,
					endPoint,
					managerListener, true,
					orderState.isOffline, orderState.enableUpload);
			applyRouteOptions();
			// In state 2 the route points are emptied first, so the new map shows markers but no
			// route line.
			if (orderState.state == 2) {
				routeRecord.setRoutePoints(new ArrayList());
			}
			routeOverlay.drawRoute(routeRecord, true, orderState.syncMode, orderState.animate);
			updateWayPointMarkers();
			BasePointOverlay overlay = routeOverlay.getCarOverlay();
			if (overlay != null) {
				overlay.showInfoWindow();
			}
		}
	}

	/**
	 * The state is stored before the try, so it stays changed even if the rest fails. Clearing
	 * routeCalculated and rerouteInProgress makes routes from the previous state count as stale.
	 */
	public final void setOrderState(int state)
	{
        orderState.state = state;
        try {
            orderState.showRoute = true;
            TxLogger.info(true, orderState.logTag, "更新订单状态： " + state);
            routeCalculated = false;
            rerouteInProgress = false;
            notifyOrderStatus(2);
            
            if (navi != null) {
                // The label tags routes calculated from now on with this order and state;
                // onCalculateRouteSuccess and launchNavi compare path labels against it.
                labelId = orderState.logTag + "_" + state;
                navi.getNaviSetting().setLabelId(labelId);
            }
            
            switch (state) {
                // State 1 calculates a route to the pickup after 100 ms and, if the options show
                // the user location, queries the passenger position as well.
                case 1:
                    orderState.followCamera = false;
                    routeRecord.setOrderState(orderState.state);
                    sendMessage(106, 100);
                    boolean locationVisible = overlayOptions != null && overlayOptions.isUserLocationVisible();
                    if (locationVisible) {
                        sendMessage(101, 100);
                    }
                    break;
                case 2:
                    // Carpool orders (type 1) skip the waiting setup. Waiting mode 1 queries the
                    // route by order id; mode 2 stops navigation and removes any drawn route.
                    if (orderState.previousState != 1) {
                        if (orderState.syncMode == 1) {
                            if (reporter != null) {
                                sendMessage(102, 0);
                            }
                        } else if (orderState.syncMode == 2) {
                            if (actionHandler != null) {
                                actionHandler.removeMessages(106);
                            }
                            if (navi != null) {
                                navi.stopNavi();
                            }
                            if (routeRecord != null) {
                                routeRecord.clearRoute();
                            }
                            if (routeOverlay != null) {
                                routeOverlay.removeRoute();
                            }
                            if (naviView != null) {
                                naviView.setRouteOverlayVisible(false);
                            }
                        }
                        routeRecord.setOrderState(orderState.state);
                        List<LatLng> points = routeRecord.getRoutePoints();
                        // With no route points the overlay is told the state directly, since no
                        // drawRoute call will pass it on.
                        if (points == null || points.size() == 0) {
                            if (routeOverlay != null) {
                                routeOverlay.setOrderState(orderState.state);
                            }
                        }
                        // Code 103 makes the reporter upload the track with skipExisting true.
                        sendMessage(103, 0);
                    }
                    break;
                case 3:
                    // Entering state 3 on a plain order clears the pickup route and its remaining
                    // values, cancels passenger-position queries and asks the reporter for the
                    // route by order id.
                    if (orderState.previousState != 1) {
                        orderState.followCamera = false;
                        if (routeRecord != null) {
                            routeRecord.clearRoute();
                            routeRecord.setRemainingDistance(0);
                            routeRecord.setRemainingTime(0);
                        }
                        if (actionHandler != null) {
                            actionHandler.removeMessages(101);
                        }
                        if (routeOverlay != null) {
                            routeOverlay.hideUserLocation();
                            routeOverlay.removeRoute();
                        }
                        int curState = orderState.state;
                        // The start time is fixed only on the first pass into state 3.
                        // getNaviStartTime prefers the in-memory value, then the stored one, then
                        // now, and the result is saved under the order id.
                        if (routeRecord.getOrderState() != curState) {
                            long lastUploadTime = getNaviStartTime();
                            if (lastUploadTime == 0) {
                                lastUploadTime = System.currentTimeMillis();
                            }
                            routeRecord.setNaviStartTime(lastUploadTime);
                            PrefsStore.put(context, "amap_sctx_config", orderState.logTag, lastUploadTime);
                        }
                        routeRecord.setOrderState(orderState.state);
                        if (reporter != null) {
                            sendMessage(102, 0);
                        }
                    }
                    break;
                case 4:
                    // From state 4 on, location updates stop, navigation ends and the map zooms to
                    // show the whole order. The reporter closes the order's push and long links.
                    if (locationHelper != null) {
                        locationHelper.removeListener(locationListener);
                        locationHelper.stop();
                        // Setting it to null lets initLocation start a fresh helper if another
                        // order is applied later.
                        locationHelper = null;
                    }
                    routeRecord.setOrderState(orderState.state);
                    if (navi != null) {
                        navi.stopNavi();
                    }
                    sendMessage(103, 0);
                    if (naviView != null) {
                        naviView.setRouteOverlayVisible(false);
                    }
                    if (routeOverlay != null) {
                        routeOverlay.setOrderState(orderState.state);
                        routeOverlay.clearOverlays();
                        routeOverlay.setAutoZoomToSpanEnable(false);
                        routeOverlay.zoomToSpan();
                    }
                    // Forgets the waypoint arrival so onLocationChange stops watching distance
                    // after the order ends.
                    arrivedWayPoint = null;
                    if (reporter != null) {
                        reporter.disconnect();
                    }
                    break;
                // Other states only pass the state on to routeRecord.
                default:
                    routeRecord.setOrderState(state);
                    break;
            }
            
            // After every state change the navigation view switches to view mode 0.
            if (naviView != null) {
                naviView.changeViewMode(0);
            }
        } catch (Throwable t) {
            TxLogger.exception(true, orderState.logTag, "DriverRouteController", "setOrderState", "setOrderState 异常！", t);
        }
	}

	/**
	 * A null argument is ignored. Otherwise the relay order needs an id and a start position, and
	 * it is recorded and uploaded once routeRecord exists.
	 */
	public final void setRelayOrderInfo(SCTXRelayOrderInfo relayOrderInfo) throws AMapException
	{
		if (relayOrderInfo != null)
		{
			TxLogger.info(true, orderState.logTag, "设置接力单信息");
			if ((TextUtils.isEmpty(relayOrderInfo.getOrderId())) || (relayOrderInfo.getStartPosition() == null)) {
				TxLogger.warn(true, orderState.logTag, "接力单订单信息设置有误");
				throw new AMapException("无效的参数 - IllegalArgumentException");
			}
			if (routeRecord != null)
			{
				routeRecord.setRelayOrderInfo(relayOrderInfo);
				orderState.hasPendingUpload = true;
				sendMessage(103, 0L);
				OrderTracker.recordRelayOrder(context, orderState.logTag, orderState.state, orderState.lastLatLng, relayOrderInfo);
			}
		}
	}

	/**
	 * Only carpool orders (type 1) accept waypoints, and a null or empty list is ignored. A
	 * recalculation is queued only in states 1 and 3.
	 */
	public final void setWayPoints(List<WayPointInfo> waypoints)
	{
		TxLogger.info(true, orderState.logTag, "设置拼车单的途经点信息");
		if (orderState.previousState != 1)
		{
			TxLogger.warn(true, orderState.logTag, "订单类型[" + orderState.previousState + "] 无法设置拼车单途经点");
		}
		else if ((waypoints != null) && (waypoints.size() > 0))
		{
			if (wayPointManager != null) {
				wayPointManager.updateWayPoints(waypoints, orderState, routeOverlay);
			}
			notifyOrderStatus(1);
			OrderTracker.recordWayPoints(context, orderState.logTag, orderState.state, orderState.lastLatLng, waypoints);
			if ((orderState.state == 1) || (orderState.state == 3))
			{
				TxLogger.info(true, orderState.logTag, "途径点更新，发送算路消息");
				sendMessage(106, 100);
			}
		}
	}

	/**
	 * A successful removal queues a forced recalculation after 100 ms; a failure only logs.
	 */
	public final void removeWayPoint(LatLng paramLatLng)
	{
		if (paramLatLng != null)
		{
			TxLogger.info(true, orderState.logTag, "主动移除途经点: " + paramLatLng.toString());
            if (wayPointManager != null) {
                boolean result = wayPointManager.removeWayPoint(paramLatLng);
                if (result) {
                    TxLogger.info(true, orderState.logTag, "主动移除途经点: " + paramLatLng.toString() + "成功，发起算路");
                    sendMessage(106, 100);
                } else {
                    TxLogger.warn(true, orderState.logTag, "主动移除途经点: " + paramLatLng.toString() + "失败！");
                }
            }
		}
	}

	/**
	 * Returns null when no waypoint manager exists, otherwise the manager's positions.
	 */
	public final List<LatLng> getWayPoints() {
		return (wayPointManager != null) ? wayPointManager.getWayPointPositions() : null;
	}

	/**
	 * In state 3 with passenger route selection enabled and routeRecalcNeeded false, the route is
	 * fetched by order id (102); otherwise it is calculated locally (106). Both run after 100 ms.
	 */
	public final void recalculateRoute()
	{
		orderState.showRoute = true;
		StringBuilder builder = new StringBuilder();
		builder.append("主动发起重新算路");
		if ((orderState.userLocationVisible) && (orderState.state == 3) && (!orderState.routeRecalcNeeded))
		{
			builder.append("，需要根据指定路线进行重算");
			TxLogger.info(true, orderState.logTag, builder.toString());
			sendMessage(102, 100);
		}
		else
		{
			TxLogger.info(true, orderState.logTag, builder.toString());
			sendMessage(106, 100);
		}
	}

	/**
	 * Does nothing while a helper is held, so repeated calls add the listener only once.
	 */
	private void initLocation()
	{
		if (locationHelper == null)
		{
			locationHelper = LocationHelper.getInstance(context);
			if (locationHelper != null) {
				locationHelper.addListener(locationListener);
				locationHelper.start();
			}
		}
	}

	public final Marker getStartMarker() {
		Marker marker = null;
		if (routeOverlay != null) {
			marker = routeOverlay.getStartMarker();
		}
		return marker;
	}

	public final Marker getEndMarker() {
		Marker marker = null;
		if (routeOverlay != null) {
			marker = routeOverlay.getEndMarker();
		}
		return marker;
	}

	public final BasePointOverlay getOverlay() {
		return (routeOverlay != null) ? routeOverlay.getCarOverlay() : null;
	}

	/**
	 * Returns false when no config is set.
	 */
	public final boolean isAutoRouteEnabled() {
	    return config != null ? config.isAutoRouteEnabled() : false;
	}

	public final void setRouteCallback(DriverRouteManager.DriverRouteCallback callback)
	{
		routeCallback = callback;
	}

	public final void setSelectRouteListener(DriverRouteManager.OnSelectRouteListener listener)
	{
		selectRouteListener = listener;
	}

	/**
	 * Carpool orders without upload get the destination point appended to the list given to the
	 * overlay. With upload, the start and end markers carry the pickup and destination tags as
	 * marker objects.
	 */
	private void updateWayPointMarkers()
	{
		if ((wayPointManager != null) && (routeOverlay != null))
		{
            List<StepItem> wayPoints = wayPointManager.getWayPoints();
            if (!orderState.enableUpload) {
                wayPoints.add(orderState.destTrackPoint);
            } else {
                Marker startMarker = routeOverlay.getStartMarker();
                if (startMarker != null && orderState.pickupTrackPoint != null) {
                    startMarker.setObject(orderState.pickupTrackPoint.getMarkerTag());
                }
                Marker endMarker = routeOverlay.getEndMarker();
                if (endMarker != null && orderState.destTrackPoint != null) {
                    endMarker.setObject(orderState.destTrackPoint.getMarkerTag());
                }
            }
            routeOverlay.setWayPoints(wayPoints, wayPointManager.getMarkerExtras());
		}
	}

	/**
	 * Code 100 carries the status in arg1 and is posted without removing pending ones, so each
	 * status reaches the reporter in order.
	 */
	public final void notifyOrderStatus(int status)
	{
		Message msg = Message.obtain();
		msg.what = 100;
		msg.arg1 = status;
		postMessage(msg, 0L, false);
	}

	/**
	 * The in-memory time wins if positive. Otherwise the stored value is read with routeRecord's
	 * start time as default, and a stored value of 0 or less falls back to routeRecord again.
	 */
	public final long getNaviStartTime()
	{
		long result = 0L;
		if (orderState.lastTrackTime > 0L) {
			result = orderState.lastTrackTime;
		} else {
			result = Long.parseLong(String.valueOf(PrefsStore.get(context, "amap_sctx_config", orderState.logTag, Long.valueOf(routeRecord.getNaviStartTime()))));
			if (result <= 0L) {
				result = routeRecord.getNaviStartTime();
			}
		}
		return result;
	}

	/**
	 * This value takes priority in getNaviStartTime whenever it is above zero.
	 */
	public final void setNaviStartTime(long time)
	{
		orderState.lastTrackTime = time;
	}

	/**
	 * Replaces whichever adapter the map had, including managerListener.
	 */
	public final void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
		if (map != null) {
			map.setInfoWindowAdapter(infoWindowAdapter);
		}
	}

	/**
	 * Opens the navigation page for the current leg. Example: a plain order in state 1 goes to the
	 * start POI; in state 3 with two unpassed waypoints it goes to the end POI through both. A
	 * carpool order goes to its destination track point through every unpassed waypoint.
	 */
	public final void launchNavi(Context context, INaviInfoCallback callback, DriverRouteManager.NaviParams naviParams)
	{
	    boolean showRouteStrategy = config != null ? config.isCarHailingMode() : true;
	    boolean calculated = routeCalculated;
	    String currentLabelId = labelId;
	    TxLogger.info(true, orderState.logTag, "调起导航组件");
	    Poi endPoi = null;
	    List<Poi> wayPois = null;
	    boolean withWayPoints = false;
	    List<StepItem> trackPoints = null;
	    if (wayPointManager != null) {
	        trackPoints = wayPointManager.getWayPoints();
	    }
	    if (orderState.previousState == 0) {
	        if (orderState.state <= 1) {
	            endPoi = orderState.startPoi;
	        } else {
	            endPoi = orderState.endPoi;
	        }
	        if (orderState.state == 3 && trackPoints != null && trackPoints.size() > 0) {
	            withWayPoints = true;
	        }
	    } else {
	        if (orderState.destTrackPoint != null) {
	            endPoi = new Poi(null, orderState.destTrackPoint.getPosition(), orderState.destTrackPoint.getPoiId());
	        }
	        withWayPoints = true;
	    }
	    if (withWayPoints && trackPoints != null && trackPoints.size() > 0) {
	        wayPois = new ArrayList<>();
	        for (StepItem trackPoint : trackPoints) {
	            if (trackPoint != null && !trackPoint.isPassed()) {
	                wayPois.add(new Poi("", trackPoint.getPosition(), ""));
	            }
	        }
	    }
        // With no destination coordinate or POI id, a short toast is shown and nothing launches.
        if (endPoi == null || (endPoi.getCoordinate() == null && endPoi.getPoiId() == null)) {
            TxLogger.warn(true, orderState.logTag, "终点为空，无法调起导航组件!");
            Toast.makeText(context, "终点为空，无法调起导航！", 0).show();
            return;
        }
        
        AmapNaviParams params = new AmapNaviParams(null, wayPois, endPoi, AmapNaviType.DRIVER, AmapPageType.NAVI);
        if (carInfo != null) {
            params.setCarInfo(carInfo);
        }
        // Car-hailing mode hides the route preference view unless naviParams explicitly changes
        // that status.
        params.setShowRouteStrategyPreferenceView(!showRouteStrategy);
        if (naviParams != null) {
            params.setNeedCalculateRouteWhenPresent(naviParams.isNeedCalculateRoute());
            params.setTrafficEnabled(naviParams.isTrafficEnable());
            params.setUseInnerVoice(naviParams.isUseInnerVoice());
            if (naviParams.isChangedShowRouteStrategyPreferenceViewStatus()) {
                params.setShowRouteStrategyPreferenceView(naviParams.isShowRouteStrategyPreferenceView());
            }
            params.setShowExitNaviDialog(naviParams.isShowExitNaviDialog());
            params.setDrawBackUpOverlay(naviParams.isDrawBackUpOverlay());
        } else {
            params.setNeedCalculateRouteWhenPresent(true);
        }
        if (carInfo != null) {
            params.setCarInfo(carInfo);
        }
        // A fresh calculation is forced when navigation has no path, the path lacks the current
        // label, or no route was accepted since the last state change.
        if (navi != null && (navi.getNaviPath() == null || !NaviRouteUtils.hasLabelId(navi.getNaviPath(), currentLabelId) || !calculated)) {
            TxLogger.warn(true, orderState.logTag, "调起导航组件时，返回naviPath无效，需要进行重新算路！");
            navi.getNaviSetting().setLabelId(currentLabelId);
            params.setNeedCalculateRouteWhenPresent(true);
        }
        // Plain orders outside states 1 and 3 never recalculate on launch, overriding the line
        // above.
        if (orderState.previousState == 0 && params.isNeedCalculateRouteWhenPresent() && orderState.state != 1 && orderState.state != 3) {
            TxLogger.warn(true, orderState.logTag, "调起导航组件时，非接驾和等驾阶段，不允许进行重新算路！");
            params.setNeedCalculateRouteWhenPresent(false);
        }
        
        params.setMultipleRouteNaviMode(orderState.autoZoom);
        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(false);
        // The strategy is set only on the first launch after a calculation or state change, since
        // showRoute is cleared below. In car-hailing mode it is 17 in state 1 and 10 otherwise; a
        // value of 0 or less keeps the page default.
        if (orderState.showRoute) {
            int strategy = orderState.retryLimit;
            if (showRouteStrategy) {
                strategy = orderState.state == 1 ? 17 : 10;
            }
            if (strategy > 0) {
                params.setRouteStrategy(strategy);
            }
        }
        
        TxLogger.info(true, orderState.logTag, "调起导航组件, 是否需要进行算路：" + params.isNeedCalculateRouteWhenPresent());
        AmapNaviPage.getInstance().showRouteActivity(context, params, callback);
        OrderTracker.recordNaviLaunch(context, orderState.logTag, orderState.state, orderState.lastLatLng, params.isNeedCalculateRouteWhenPresent());
        orderState.showRoute = false;
	}

	/**
	 * Fits the map to the route; does nothing without an overlay.
	 */
	public final void zoomToSpan()
	{
		TxLogger.info(true, orderState.logTag, "zoomToSpan====>");
		if (routeOverlay != null) {
			routeOverlay.zoomToSpan();
		}
	}

	public final void setNaviMode(int mode)
	{
		orderState.mode = mode;
	}

	/**
	 * Stored for forced calculations: doCalculateRoute(true) starts from this point when both
	 * coordinates are positive.
	 */
	public final void setDriverPosition(LatLng position)
	{
		TxLogger.warn(true, orderState.logTag, "调用了废弃的方法，setDriverPosition:" + position);
		orderState.lastDriverPosition = position;
	}

	/**
	 * Returns whether navigation switched to the route id. routeRecovering is read and cleared
	 * first. Navigation restarts except in state 2, and in state 3 a successful choice is posted
	 * to the reporter as a driver selection event after 100 ms.
	 */
	public final boolean selectRoute(String paramString)
	{
		boolean bool = false;
		if (navi != null)
		{
			StringBuilder localStringBuilder = new StringBuilder();
			localStringBuilder.append("司机端，选择路线");
			localStringBuilder.append(", routeId:" + paramString);
			boolean routeRecovering = orderState.routeRecovering;
			orderState.routeRecovering = false;
			bool = NaviRouteUtils.selectRouteById(navi, paramString);
			OrderTracker.recordRouteSelect(context, orderState.logTag, orderState.state, orderState.lastLatLng, paramString);
			if (orderState.state != 2)
			{
				navi.startNavi(orderState.mode);
				TxLogger.info(true, orderState.logTag, "selectRoute 不是等客状态，直接开启导航，routeId：" + paramString);
			}
			// If selection fails while the controller was waiting on the caller's choice, pending
			// uploads are cancelled and the route is redrawn after 200 ms.
			if ((!bool) && (routeRecovering) && (actionHandler != null))
			{
				actionHandler.removeMessages(104);
				actionHandler.removeMessages(1007);
				actionHandler.removeMessages(103);
				TxLogger.warn(true, orderState.logTag, "selectRoute 选路时算路失败，请求更新路线！");
				sendMessage(1004, 200L);
			}
			if (bool)
			{
				localStringBuilder.append("，成功！");
				TxLogger.info(true, orderState.logTag, "selectRoute " + localStringBuilder.toString());
				if (orderState.state == 3)
				{
					Message localMessage = Message.obtain();
					localMessage.what = 105;
					localMessage.obj = buildOrderEvent(orderState, false, paramString, CommonUtils.getTimestamp(), null);
					postMessage(localMessage, 100L, false);
				}
			}
			else
			{
				AMapNaviPath naviPath = navi.getNaviPath();
				// Selecting the route already followed also returns false, but it is logged as no
				// switch needed.
				if ((naviPath != null) && (TextUtils.equals(String.valueOf(naviPath.getPathid()), paramString))) {
					localStringBuilder.append("选择路线当前路线相同，不需要切换！");
				} else {
					localStringBuilder.append(", 失败! ");
				}
				TxLogger.warn(true, orderState.logTag, "selectRoute " + localStringBuilder.toString());
			}
		}
		return bool;
	}

	/**
	 * Carpool only. It removes the first waypoint matching the user and type; type 1 also drops
	 * the user's status entry and other types update it. A forced recalculation is queued even
	 * when nothing matched.
	 */
	public final void changeUserStatus(String userId, int type)
	{
		try
		{
			if ((TextUtils.isEmpty(userId)) || (orderState.previousState != 1)) {
				return;
			}
			List<StepItem> wayPoints = null;
			if (wayPointManager != null) {
				wayPoints = wayPointManager.getWayPoints();
			}
			if ((wayPoints != null) && (wayPoints.size() > 0))
			{
				int removeIndex = -1;
				for (int i = 0; i < wayPoints.size(); i++)
				{
					StepItem trackPoint = wayPoints.get(i);
					if ((userId.equals(trackPoint.getUserId())) && (Integer.valueOf(trackPoint.getType()) == type))
					{
						removeIndex = i;
						break;
					}
				}
				if (removeIndex >= 0)
				{
					wayPoints.remove(removeIndex);
					if ((orderState.stops != null) && (orderState.stops.size() > 0)) {
						for (int i = 0; i < orderState.stops.size(); i++)
						{
                            PassengerStatus status = orderState.stops.get(i);
                            if (userId.equals(status.getUserId())) {
                                if (type == 1) {
                                    orderState.stops.remove(status);
                                    break;
                                }
                                status.updateStatus();
                                break;
                            }
						}
					}
				}
			}
			sendMessage(106, 100L);
		}
		catch (Exception localException)
		{
			TxLogger.exception(true, orderState.logTag, "DriverRouteController", "changeUserStatus", "", localException);
		}
	}

	/**
	 * Removes pending messages with the same code before posting. Example: three 106 requests
	 * within 100 ms lead to one calculation.
	 */
	public final void sendMessage(int what, long delay)
	{
		Message msg = Message.obtain();
		msg.what = what;
		postMessage(msg, delay, true);
	}

	/**
	 * When the flag is set, earlier pending messages with the same code are dropped. A delay of 0
	 * posts at once, and nothing happens after destroy.
	 */
	public final void postMessage(Message paramMessage, long paramLong, boolean paramBoolean)
	{
		if (actionHandler != null) {
			if (paramBoolean) {
				actionHandler.removeMessages(paramMessage.what);
			}
			if (paramLong > 0L) {
				actionHandler.sendMessageDelayed(paramMessage, paramLong);
			} else {
				actionHandler.sendMessage(paramMessage);
			}
		}
	}

	/**
	 * Radius used in onLocationChange to decide when the driver has left a reached waypoint.
	 */
	public final float getArrivalRadius() {
		return config.getArrivalRadius();
	}

	/**
	 * The extra info is stored in the car-hailing config, and the whole config is serialised and
	 * pushed to navigation each time.
	 */
	public final void setCarHailingExtra(String paramString)
	{
	    if (orderState.carHailingConfig != null) {
            orderState.carHailingConfig.setExtraInfo(paramString);
            if (navi != null) {
                navi.getNaviSetting().setOnlineCarHailingXML(orderState.carHailingConfig.toString());
            }
        }
	}

	/**
	 * Same as setCarHailingExtra, but for the history trace points.
	 */
	public final void setHistoryPoints(List<SCTXTraceLocation> paramList)
	{
		TxLogger.info(true, orderState.logTag, "setHistoryPoints====>");
		if (orderState.carHailingConfig != null)
		{
			orderState.carHailingConfig.setHistoryPoints(paramList);
			if (navi != null) {
				navi.getNaviSetting().setOnlineCarHailingXML(orderState.carHailingConfig.toString());
			}
		}
	}

	public final void disableFollowMode()
	{
		followEnabled = false;
		if (routeOverlay != null) {
			routeOverlay.stopFollow();
		}
	}

	public final void enableFollowMode()
	{
		followEnabled = true;
		if (routeOverlay != null) {
			routeOverlay.startFollow();
		}
	}

	/**
	 * Example: a plain order in state 2 with waiting mode 1 returns false, and so do states 0 and
	 * 4. The reasons are logged.
	 */
	public final boolean canEnterNaviMode()
	{
		boolean bool = true;
		if ((orderState.state == 0) || (orderState.state == 4))
		{
			bool = false;
			TxLogger.warn(true, orderState.logTag, "当前订单状态不允许切换到导航模式，当前订单状态：" + orderState.state);
		}
		if ((orderState.previousState == 0) && (orderState.state == 2) && (orderState.syncMode != 0))
		{
			bool = false;
			TxLogger.warn(true, orderState.logTag, "等客状态下非显示接客路线，不允许切换到导航模式，当前等客模式：" + orderState.syncMode);
		}
		return bool;
	}

	/**
	 * Messages 103, 104 and 1007 map to the flag pairs (true, false), (false, true) and (true,
	 * true).
	 */
	private void refreshRouteUi(boolean skipExisting, boolean forceUpdate)
	{
		if (reporter != null) {
			reporter.uploadTrack(skipExisting, forceUpdate);
		}
	}

	/**
	 * Marks the order as using a navigation view and passes the current overlay options to the
	 * view.
	 */
	public final void setNaviView(SCTXNaviView view)
	{
		naviView = view;
		orderState.isOffline = true;
		if (naviView != null) {
			naviView.setRouteOverlayOptions(overlayOptions);
		}
	}

	public final AMapNavi getNavi()
	{
		return navi;
	}

	public final Context getContext()
	{
		return context;
	}

	public final int getOrderState()
	{
		return orderState.state;
	}

	public final RouteOverlayOptions getOverlayOptions()
	{
		return overlayOptions;
	}

	public final RouteCalculator getRouteRecord()
	{
		return routeRecord;
	}

	public final DriverSessionState getOrderInfo()
	{
		return orderState;
	}

	public final int getOrderType()
	{
		return orderState.previousState;
	}

	public final List<PassengerStatus> getUserStatusList()
	{
		return orderState.stops;
	}

	public final DriverTrack getWayPointManager()
	{
		return wayPointManager;
	}

	public final Poi getStartPoi()
	{
		return orderState.startPoi;
	}

	public final Poi getEndPoi()
	{
		return orderState.endPoi;
	}

	public final RouteCameraController getRouteOverlay()
	{
		return routeOverlay;
	}

	public final DriverRouteManager.DriverRouteCallback getRouteCallback()
	{
		return routeCallback;
	}

	public final DriverRouteManager.OnSelectRouteListener getSelectRouteListener()
	{
		return selectRouteListener;
	}

	/**
	 * Passes the string to the reporter's uploadExchange, the same channel used for the weak-GPS
	 * alert.
	 */
	public final void changeViewMode(String paramString)
	{
		if (reporter != null) {
			reporter.uploadExchange(paramString);
		}
	}

	/**
	 * Releases everything in order: overlay, reporter, animator, queued messages, thread,
	 * location, view, event forwarding and navigation. The stored start time is removed as well.
	 * Context is nulled, so the controller cannot be reused; TxLogger.stop runs even if cleanup
	 * throws.
	 */
	public final void destroy()
	{
		try
		{
			TxLogger.info(true, orderState.logTag, "destroy");
			if ((map != null) && (routeOverlay != null))
			{
				routeOverlay.destroy();
				routeOverlay = null;
			}
			if (reporter != null)
			{
				reporter.release();
				reporter = null;
			}
			if (animator != null)
			{
				animator.release();
				animator = null;
			}
			if (orderState.stops != null) {
				orderState.stops.clear();
			}
			if (actionHandler != null)
			{
				actionHandler.removeCallbacksAndMessages(null);
				actionHandler = null;
			}
			if (actionThread != null)
			{
				actionThread.quit();
				actionThread = null;
			}
			if (locationHelper != null) {
				locationHelper.destroy();
			}
			if (naviView != null) {
				naviView.setRouteOverlayVisible(false);
			}
			if (eventDispatcher != null)
			{
				eventDispatcher.removeListener();
				eventDispatcher = null;
			}
			if (orderState.carHailingConfig != null) {
				orderState.carHailingConfig.clear();
			}
			if (navi != null)
			{
				navi.getNaviSetting().setOnlineCarHailingXML(null);
				navi.stopNavi();
				navi.destroy();
				navi = null;
			}
			PrefsStore.remove(context, "amap_sctx_config", orderState.logTag);
			routeCallback = null;
			context = null;
		}
		catch (Throwable localThrowable)
		{
			TxLogger.exception(true, orderState.logTag, "DriverRouteController", "destroy 发生异常", "", localThrowable);
		}
		TxLogger.stop();
	}

	/**
	 * Builds a route-selection event from the order state. The algorithm argument goes into
	 * selectTime. A passenger event has role 0 and the anchor as passenger position; a driver
	 * event has role 1.
	 */
	public static RouteEventInfo buildOrderEvent(DriverSessionState orderInfo, boolean isPassenger, String routeId, String algorithm, LatLng anchor)
	{
		RouteEventInfo event = new RouteEventInfo();
		event.orderId = orderInfo.logTag;
		event.orderType = orderInfo.previousState;
		event.orderStatus = orderInfo.state;
		event.timestamp = CommonUtils.getTimestamp();
		event.driverPosition = orderInfo.lastLatLng;
		event.pathId = routeId;
		event.selectTime = algorithm;
		if (isPassenger)
		{
			event.role = 0;
			event.passengerPosition = anchor;
			TxLogger.info(true, orderInfo.logTag, "上传乘客选路事件信息");
		}
		else
		{
			event.role = 1;
			TxLogger.info(true, orderInfo.logTag, "上传司机选路事件信息");
		}
		return event;
	}

	/**
	 * Moves the car marker and queues track uploads. Zero coordinates are ignored, as is a point
	 * whose position and bearing both match the previous one. Marker animation runs at most every
	 * 3 s unless needReport is set.
	 */
	private void uploadPosition(float bearing, final LatLng currentPoint,
			int matchIndex, boolean isMatched,
			boolean needReport)
	{
	    try {
            if (currentPoint.latitude == 0.0 || currentPoint.longitude == 0.0) {
                return;
            }
    
            if (routeRecord == null) {
                routeRecord = new RouteCalculator();
            }
            
            if (currentPoint.equals(routeRecord.getCarPosition()) && bearing == routeRecord.getBearing()) {
                return;
            }
    
            if (map != null && routeOverlay != null) {
                long duration = System.currentTimeMillis() - routeRecord.getLastPositionTime();
                if (duration >= 3000L || needReport) {
                    boolean shouldReset = false;
                    if (needReport && routeRecord != null && routeRecord.getCarPosition() != null) {
                        // On the same matched index the marker first jumps to the midpoint with no
                        // animation. Example: previous (30.000, 120.000) and current (30.002,
                        // 120.002) give (30.001, 120.001); the real point follows 50 ms later.
                        if (matchIndex == routeRecord.getMatchedIndex()) {
                            double lat = (currentPoint.latitude + routeRecord.getCarPosition().latitude) / 2.0;
                            double lng = (currentPoint.longitude + routeRecord.getCarPosition().longitude) / 2.0;
                            routeRecord.setCarPosition(new LatLng(lat, lng));
                            routeRecord.setMatched(isMatched);
                            Bundle bundle = new Bundle();
                            bundle.putInt("animationDuration", 0);
                            bundle.putBoolean("isDoAnimate", !needReport);
                            animator.scheduleAnimation(bundle, 0L);
                            shouldReset = true;
                        }
                    }
                    
                    routeRecord.setBearing(bearing);
                    routeRecord.setCarPosition(currentPoint);
                    routeRecord.setMatchedIndex(matchIndex);
                    routeRecord.setMatched(isMatched);
                    Bundle bundle = new Bundle();
                    // The animation lasts as long as the time since the last position, so the
                    // marker arrives about when the next fix is due.
                    bundle.putInt("animationDuration", (int) duration);
                    bundle.putBoolean("isDoAnimate", !needReport);
                    animator.scheduleAnimation(bundle, shouldReset ? 50L : 0L);
                }
            }
            
            long now = System.currentTimeMillis();
            long uploadInterval = orderState.uploadIntervalMs;
            // The first 60 s after a route is drawn, and any time after arrival, upload every 3000
            // ms. Otherwise uploadIntervalMs applies; for example, with 10000 ms a fix 4 s after
            // the last upload queues nothing.
            if (now - orderState.sessionStartTime < 60000L || orderState.animate) {
                uploadInterval = 3000L;
            }
            
            if (now - orderState.lastUploadTime >= uploadInterval) {
                routeRecord.setBearing(bearing);
                routeRecord.setCarPosition(currentPoint);
                sendMessage(103, 0L);
                orderState.lastUploadTime = System.currentTimeMillis();
            }
        } catch (Throwable t) {
            TxLogger.exception(true, orderState.logTag, "DriverRouteController", "uploadPosition", "uploadPosition 异常！", t);
        }
	}

	/**
	 * Copies the current navigation path into routeRecord and draws it. It is skipped while the
	 * caller is still picking a route and when this path id is already drawn.
	 */
	private void drawRoutes()
	{
		if (orderState.routeRecovering) {
			return;
		}
		if ((routeRecord != null) && (navi != null))
		{
			AMapNaviPath naviPath = navi.getNaviPath();
			if ((naviPath != null) && (routeRecord.getPathId() == naviPath.getPathid())) {
				return;
			}
		}
		try
		{
			if (routeRecord == null) {
				routeRecord = new RouteCalculator();
			}
			if (this.routeOverlay != null) {
				this.routeOverlay.resetRoute();
			}
			this.orderState.animate = false;

			AMapNaviPath naviPath = this.navi.getNaviPath();
			if (naviPath != null)
			{
				RouteCalculator calculator = this.routeRecord;
				List<RouteSegment> segments = new ArrayList();
				List<LatLng> latLngs = new ArrayList();
				List<LinkSegment> linkSegments = new ArrayList();
				NaviRouteUtils.collectRouteGeometry(naviPath, latLngs, segments, linkSegments);
				calculator.setRoutePoints(latLngs);
				calculator.setPathId(naviPath.getPathid());
				calculator.setTrafficSegments(segments);
				calculator.setLinkSegments(linkSegments);
				calculator.setMatchedIndex(-1);
				calculator.setTollCost(naviPath.getTollCost());
				calculator.setTrafficLightCount(naviPath.getLightList() == null ? 0 : naviPath.getLightList().size());
				// With no car position yet, the car is placed at the first route point and faces
				// the second.
				if ((this.routeRecord.getCarPosition() == null) && (latLngs.size() > 1))
				{
					this.routeRecord.setCarPosition(latLngs.get(0));
					this.routeRecord.setBearing(CommonUtils.calculateBearing(latLngs.get(0), latLngs.get(1)));
				}
				List<StepItem> trackPoints = null;
				if (this.wayPointManager != null) {
					trackPoints = this.wayPointManager.getWayPoints();
				}
				// Routes with waypoints carry no backup routes.
				if ((trackPoints != null) && (trackPoints.size() > 0)) {
					this.routeRecord.setBackupRoutes(new ArrayList());
				}
				if ((this.orderState.previousState == 1) || ((trackPoints != null) && (trackPoints.size() > 0))) {
					NaviRouteUtils.correlateUserInfo(this.navi, naviPath, this.routeRecord.getRoutePoints(), this.orderState, this.wayPointManager, this.routeRecord);
				}
				// Remaining distance and time are reported, except in state 2 while the route
				// toward the destination is shown. Only plain orders take them from the whole path
				// here.
				if ((this.orderState.state != 2) || (!this.orderState.navigating))
				{
					if (this.orderState.previousState == 0)
					{
						this.routeRecord.setRemainingDistance(naviPath.getAllLength());
						this.routeRecord.setRemainingTime(naviPath.getAllTime());
					}
					if (this.routeCallback != null) {
						this.routeCallback.onRouteStatusChange(0.0F, 0L, this.routeRecord.getRemainingDistance(), this.routeRecord.getRemainingTime());
					}
				}
				if (this.map != null)
				{
					if (this.routeOverlay == null)
					{
						LatLng startPoint = null;
						LatLng endPoint = null;
						if (this.orderState.startPoi != null) {
							startPoint = this.orderState.startPoi.getCoordinate();
						}
						if (this.orderState.endPoi != null) {
							endPoint = this.orderState.endPoi.getCoordinate();
						}
						this.routeOverlay = new RouteCameraController(this.context,
								this.map,
								this.overlayOptions,
								startPoint,
								endPoint,
								this.managerListener, true,
								this.orderState.isOffline, this.orderState.enableUpload);
						applyRouteOptions();
					}
					this.routeOverlay.drawRoute(this.routeRecord, true, this.orderState.syncMode, this.orderState.animate);
					updateWayPointMarkers();
					BasePointOverlay pointOverlay = this.routeOverlay.getCarOverlay();
					if (pointOverlay != null) {
						pointOverlay.showInfoWindow();
					}
				}
			}
		}
		catch (Throwable e)
		{
			TxLogger.exception(true, this.orderState.logTag, "DriverRouteController", "drawRoutes", "drawRoutes 异常", e);
		}
		// paused comes from initRouteOverlay or a changed end point; the markers are moved to the
		// stored start and end POIs.
		if ((this.orderState.paused) && (this.routeOverlay != null))
		{
			LatLng startPoint = null;
			LatLng endPoint = null;
			if (this.orderState.startPoi != null) {
				startPoint = this.orderState.startPoi.getCoordinate();
			}
			if (this.orderState.endPoi != null) {
				endPoint = this.orderState.endPoi.getCoordinate();
			}
			this.routeOverlay.setStartPosition(startPoint);
			this.routeOverlay.setEndPosition(endPoint);
		}
		// Restarting the session opens the 60 s window of 3 s uploads, and a pending 103 upload is
		// replaced by an immediate full upload (104).
		this.orderState.sessionStartTime = System.currentTimeMillis();
		if (this.actionHandler != null)
		{
			this.actionHandler.removeMessages(103);
			sendMessage(104, 0L);
		}
	}

	/**
	 * Stops navigation and requests a new route. The result arrives later through
	 * onCalculateRouteSuccess or onCalculateRouteFail. force uses lastDriverPosition as the start
	 * when its coordinates are positive.
	 */
	private void doCalculateRoute(boolean force)
	{
		arrivedWayPoint = null;
        boolean showRouteStrategy = config != null ? config.isCarHailingMode() : true;
        try {
            navi.stopNavi();
            Poi endPoi = null;
            orderState.showRoute = true;
            StringBuilder builder = new StringBuilder();
            builder.append("司机端，发起算路");
            int strategy = orderState.retryLimit;
            AMapNaviOnlineCarHailingType type = AMapNaviOnlineCarHailingType.PICKUP;
            // Plain orders: state 1 routes to the start POI and state 3 to the end POI. State 2
            // routes to the end POI if navigating is set and to the start POI otherwise. A missing
            // POI logs and returns.
            if (orderState.previousState == 0) {
                builder.append("，普通订单");
                if (orderState.state == 1) {
                    builder.append(", 接驾模式");
                    if (orderState.startPoi == null) {
                        builder.append(", 无法进行算路，上车点为空！");
                        TxLogger.warn(true, orderState.logTag, builder.toString());
                        return;
                    }
                    endPoi = orderState.startPoi;
                } else if (orderState.state == 3) {
                    builder.append(", 送驾模式");
                    if (orderState.endPoi == null) {
                        builder.append(", 无法进行算路，终点为空！");
                        TxLogger.warn(true, orderState.logTag, builder.toString());
                        return;
                    }
                    type = AMapNaviOnlineCarHailingType.TRANSPORT;
                    endPoi = orderState.endPoi;
                } else if (orderState.state == 2) {
                    builder.append(", 等待乘客上车");
                    if (orderState.navigating) {
                        if (orderState.endPoi == null) {
                            builder.append("，无法进行算路，终点为空！");
                            TxLogger.warn(true, orderState.logTag, builder.toString());
                            return;
                        }
                        type = AMapNaviOnlineCarHailingType.TRANSPORT;
                        endPoi = orderState.endPoi;
                    } else {
                        if (orderState.startPoi == null) {
                            builder.append("，无法进行算路，终点为空！");
                            TxLogger.warn(true, orderState.logTag, builder.toString());
                            return;
                        }
                        endPoi = orderState.startPoi;
                    }
                }
            }
            List<StepItem> wayPoints = wayPointManager != null ? wayPointManager.getRouteWayPoints() : null;
            boolean withWayPoints;
            // Carpool orders use the end POI with waypoints in states 1 and 3; in other states
            // endPoi stays null. Plain orders add waypoints only in state 3 or in state 2 while
            // navigating.
            if (orderState.previousState == 1) {
                builder.append("，拼车订单");
                if (orderState.state == 1 || orderState.state == 3) {
                    if (orderState.endPoi == null) {
                        builder.append("终点为空，无法进行算路！");
                        TxLogger.warn(true, orderState.logTag, builder.toString());
                        return;
                    }
                    endPoi = orderState.endPoi;
                    withWayPoints = true;
                } else {
                    withWayPoints = false;
                }
            } else if (wayPoints != null && wayPoints.size() > 0) {
                withWayPoints = orderState.state == 3 || (orderState.state == 2 && orderState.navigating);
            } else {
                withWayPoints = false;
            }
            // Car-hailing mode sets the hailing type and strategy: pickup uses 17 and transport
            // uses 10. Otherwise retryLimit is kept and a negative value skips the request.
            if (showRouteStrategy) {
                navi.setAMapNaviOnlineCarHailingType(type);
                strategy = type == AMapNaviOnlineCarHailingType.PICKUP ? 17 : 10;
            } else {
                navi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.NONE);
            }
            if (strategy >= 0) {
                // when forced, start from the last position the app reported for the driver
                Poi startPoi = null;
                if (force && orderState.lastDriverPosition != null
                        && orderState.lastDriverPosition.latitude > 0.0 && orderState.lastDriverPosition.longitude > 0.0) {
                    startPoi = new Poi(null, orderState.lastDriverPosition, null);
                }
                List<NaviPoi> naviWayPoints = new ArrayList<>();
                // Only unpassed waypoints are sent. Example: two waypoints with the first passed
                // send only the second.
                for (int i = 0; wayPoints != null && i < wayPoints.size(); i++) {
                    StepItem wayPoint = wayPoints.get(i);
                    if (!wayPoint.isPassed()) {
                        naviWayPoints.add(new NaviPoi(null, wayPoint.getPosition(), wayPoint.getPoiId()));
                    }
                }
                // A rejected request reports error 1001 and the failure to the caller's callback.
                if (!navi.calculateDriveRoute(
                        startPoi != null ? new NaviPoi(startPoi.getName(), startPoi.getCoordinate(), startPoi.getPoiId()) : null,
                        endPoi != null ? new NaviPoi(endPoi.getName(), endPoi.getCoordinate(), endPoi.getPoiId()) : null,
                        withWayPoints ? naviWayPoints : null, strategy)) {
                    builder.append("， 失败！！");
                    TxLogger.warn(true, orderState.logTag, builder.toString());
                    if (routeCallback != null) {
                        routeCallback.onError(1001, SCTXConfig.getErrorDetail(1001) + "-1]");
                        routeCallback.onCalculateRouteFailure();
                    }
                    return;
                }
                builder.append("， 成功！！");
                TxLogger.info(true, orderState.logTag, builder.toString());
                // A changed start or end point is turned into paused, so the next drawRoutes places
                // the start and end markers again.
                if (orderState.endPointChanged) {
                    orderState.paused = true;
                    orderState.endPointChanged = false;
                }
            }
        } catch (Throwable e) {
            TxLogger.exception(true, orderState.logTag, "SCTXNaviUitl", "doCalculateRoute", "doCalculateRoute 异常！", e);
        }
	}

	/**
	 * Runs queued work on the action thread, so route calculation and reporter calls leave the
	 * caller's thread. Exceptions from any message are logged and do not stop the loop.
	 */
	final class ActionHandler extends Handler
	{
		final String tag = "DriverRouteController$ActionHandler";
		
		ActionHandler(Looper paramLooper)
		{
			super(paramLooper);
		}

		@Override
		public final void handleMessage(Message paramMessage)
		{
			try
			{
				switch (paramMessage.what)
				{
					// Code 107 calculates without the forced start point, and code 106 calculates
					// with it.
					case 107:
						doCalculateRoute(false);
						break;
					case 105:
						if ((reporter != null) && (paramMessage != null))
						{
							RouteEventInfo routeEventInfo = (RouteEventInfo)paramMessage.obj;
							if (routeEventInfo != null)
							{
								if (TxLogger.verbose) {
									TxLogger.debug("上传选路事件信息, params:" + routeEventInfo.toString(), true);
								}
								reporter.uploadOrderInfo(routeEventInfo);
							}
						}
						break;
					case 103:
						refreshRouteUi(true, false);
						break;
					case 104:
						refreshRouteUi(false, true);
						break;
					// Coalesces traffic-driven uploads to one per upload interval. Example:
					// interval 5000 ms with the last action 2000 ms ago reschedules after 3000 ms
					// and cancels pending 103 uploads.
					case 1007:
						long currentTime = System.currentTimeMillis();
	                    long duration = currentTime - orderState.lastActionTime;
	                    if (duration < orderState.uploadIntervalMs && actionHandler != null) {
	                        actionHandler.removeMessages(103);
	                        DriverRouteController.this.sendMessage(1007, orderState.uploadIntervalMs - duration);
	                    } else {
	                        refreshRouteUi(true, true);
	                    }
	                    break;
					case 100:
						if ((reporter != null) && (paramMessage != null)) {
							reporter.setOrderState(paramMessage.arg1);
						}
						break;
					case 101:
						if (reporter != null) {
							reporter.queryPassengerPosition();
						}
						break;
					case 102:
						if (reporter != null) {
							reporter.queryRouteByOrderId();
						}
						break;
					case 106:
						doCalculateRoute(true);
						break;
					case 1004:
						drawRoutes();
						break;
					// 1013 and 1014 switch the location listener's own uploads off and on.
					case 1013:
						orderState.enabled = false;
						break;
					case 1014:
                        orderState.enabled = true;
                        break;
				}
			}
			catch (Throwable e)
			{
				TxLogger.exception(true, orderState.logTag, "DriverRouteController$ActionHandler", "handleMessage", e.getMessage(), e);
			}
		}
	}

	/**
	 * Starts logging and driver initialisation on the new thread before its first message. Any
	 * throwable is printed rather than thrown.
	 */
	final class ActionThread extends HandlerThread
	{
		ActionThread(String paramString)
		{
			super(paramString);
		}

		@Override
		protected final void onLooperPrepared()
		{
			try
			{
				super.onLooperPrepared();
				TxLogger.start(context, true);
				DriverInit.init(context, true);
				TxLogger.info(true, "", "司机端初始化");
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		@Override
		public final void run()
		{
			try
			{
				super.run();
			}
			catch (Throwable localThrowable)
			{
				localThrowable.printStackTrace();
			}
		}
	}

	/**
	 * Handles the navigation callbacks forwarded by NaviEventForwarder, serves the car info
	 * window, and reacts when a backup route is focused on the overlay.
	 */
	final class DriverRouteManagerListener
			implements DriverNaviListener, RouteFocusListener, AMap.ImageInfoWindowAdapter
	{
		final String tag = "DriverRouteController$MyDriverRouteManagerListener";

		private DriverRouteManagerListener()
		{
		}

		@Override
		public final void onRoutePrepared()
		{
			orderState.followCamera = true;
		}

		@Override
		public final void onSelectRouteId(int routeId)
		{
			TxLogger.info(true, orderState.logTag, "MyDriverRouteManagerListener.onSelectRouteId routeId:" + routeId);
		}

		/**
		 * Refreshes traffic colouring from the current path. A non-empty result replaces the
		 * segments, updates the overlay and queues a throttled upload (1007).
		 */
		@Override
		public final void onTrafficStatusUpdate()
		{
			try
			{
				if ((map == null) || (routeOverlay == null)) {
					return;
				}
				AMapNaviPath naviPath = navi.getNaviPath();
				List<RouteSegment> segments = new ArrayList();
				NaviRouteUtils.collectRouteGeometry(naviPath, new ArrayList(), segments, null);
				if ((segments.size() > 0) && (routeRecord != null))
				{
					routeRecord.setTrafficSegments(segments);
					actionHandler.removeMessages(103);
					sendMessage(1007, 0L);
					if (routeOverlay != null) {
						routeOverlay.updateTraffic(segments);
					}
				}
			}
			catch (Throwable e)
			{
				TxLogger.exception(true, orderState.logTag, "DriverRouteController$MyDriverRouteManagerListener", "onTrafficStatusUpdate", "", e);
			}
		}

		/**
		 * Turns navigation fixes into a route point index and moves the car. Example: at step 2,
		 * with steps 0 and 1 holding 3 and 4 links and current link 1, the link index is 8; a
		 * segment starting at point 40 with point index 2 gives 42.
		 */
		@Override
		public final void onLocationChange(AMapNaviLocation location)
		{
		    try {
                if (orderState.state == 0) {
                    return;
                }
                
                currentLatLng = new LatLng(
                    location.getCoord().getLatitude(),
                    location.getCoord().getLongitude()
                );
                
                AMapNaviPath naviPath = navi.getNaviPath();
                int linkIndex;
                if (naviPath != null && location != null) {
                    int stepIndex = location.getCurStepIndex();
                    int linkOffset = 0;
                    for (int i = 0; i < stepIndex; i++) {
                        linkOffset += naviPath.getSteps().get(i).getLinks().size();
                    }
                    linkIndex = location.getCurLinkIndex() + linkOffset;
                } else {
                    linkIndex = -1;
                }
                
                int matchIndex;
                boolean hasRoutePoints = false;
                if (!CommonUtils.isEmpty(routeRecord.getRoutePoints())) {
                    matchIndex = linkIndex != -1 && routeRecord.getLinkSegments() != null
                        ? routeRecord.getLinkSegments().get(linkIndex).startIndex + location.getCurPointIndex()
                        : -1;
                    hasRoutePoints = true;
                } else {
                    matchIndex = -1;
                }
                uploadPosition(location.getBearing(), currentLatLng, matchIndex, location.isMatchNaviPath(), hasRoutePoints);
                
                // Carpool only. Once the driver is past the arrival radius of a reached waypoint,
                // a still-listed waypoint is marked unpassed and recalculated after 100 ms; a
                // removed one is forgotten.
                if (orderState.previousState == 1 
                    && wayPointManager != null 
                    && wayPointManager.getWayPointCount() > 0 
                    && arrivedWayPoint != null) {
                    float distance = AMapUtils.calculateLineDistance(
                        arrivedWayPoint.getPosition(),
                        currentLatLng
                    );
                    if (distance >= config.getArrivalRadius()) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("与途经点")
                           .append(arrivedWayPoint.getPosition().toString())
                           .append("！距离")
                           .append(distance)
                           .append("米");
                        
                        if (wayPointManager.containsWayPoint(arrivedWayPoint)) {
                            arrivedWayPoint.setPassed(false);
                            sendMessage(107, 100);
                            msg.append(", 司机没有到达或者移除途经点")
                               .append(", 触发重新算路");
                            TxLogger.warn(true, orderState.logTag, 
                                "DriverRouteController$MyDriverRouteManagerListener onLocationChange " + msg.toString());
                        } else {
                            arrivedWayPoint = null;
                            msg.append("，移除途径点。");
                            TxLogger.info(true, orderState.logTag, 
                                "DriverRouteController$MyDriverRouteManagerListener onLocationChange " + msg.toString());
                        }
                    }
                }
            } catch (Throwable t) {
            
            }
            
            // positions from the location listener are ignored until navigation has been silent for 30 s
            if (actionHandler != null) {
                // Each navigation fix switches listener uploads off at once and pushes re-enabling
                // 30 s further out.
                actionHandler.removeMessages(1014);
                sendMessage(1013, 0);
                actionHandler.sendEmptyMessageDelayed(1014, 30000L);
            }
		}

		/**
		 * Simulated arrival. Setting animate starts the overshoot check and the 3 s upload rate,
		 * and the pickup or destination callback fires for state 1 or 3.
		 */
		@Override
		public final void onEndEmulatorNavi()
		{
			try
			{
				StringBuilder sb = new StringBuilder();
				sb.append("模拟导航到达 ");
				orderState.animate = true;
				if (orderState.state == 1)
				{
					sb.append("乘客上车点");
					if (routeCallback != null) {
						routeCallback.onArrivePickUpPosition();
					}
				}
				else if (orderState.state == 3)
				{
					sb.append("乘客目的地");
					if (routeCallback != null) {
						routeCallback.onArriveDestination();
					}
				}
				TxLogger.info(true, orderState.logTag, sb.toString());
			}
			catch (Throwable e)
			{
				TxLogger.exception(true, orderState.logTag, "DriverRouteController$MyDriverRouteManagerListener", "onEndEmulatorNavi", "", e);
			}
		}

		/**
		 * Same handling as simulated arrival, but for real navigation.
		 */
		@Override
		public final void onArriveDestination()
		{
			try
			{
				orderState.animate = true;
				StringBuilder sb = new StringBuilder();
				sb.append("导航到达 ");
				if (orderState.state == 1)
				{
					sb.append("乘客上车点");
					if (routeCallback != null) {
						routeCallback.onArrivePickUpPosition();
					}
				}
				else if (orderState.state == 3)
				{
					sb.append("乘客目的地");
					if (routeCallback != null) {
						routeCallback.onArriveDestination();
					}
				}
				TxLogger.info(true, orderState.logTag, sb.toString());
			}
			catch (Throwable e)
			{
				TxLogger.exception(true, orderState.logTag, "DriverRouteController$MyDriverRouteManagerListener", "onArriveDestination", "", e);
			}
		}

		/**
		 * A failure of calculation type 200 is retried at once as a forced calculation and
		 * reported with code 3006. Other types go to the caller as error 1001 with code, type and
		 * detail.
		 */
		@Override
		public final void onCalculateRouteFail(AMapCalcRouteResult result)
		{
            rerouteInProgress = false;
            if (result != null) {
                int calcType = result.getCalcRouteType();
                if (calcType == 200) {
                    sendMessage(106, 0);
                    reporter.reportError(3006);
                } else {
                    TxLogger.warn(true, orderState.logTag, "导航算路失败！！！calcRouteType: " + result.getCalcRouteType() + ", errorCode: " + result.getErrorCode() + ", detail: " + result.getErrorDetail());
                    if (routeCallback != null) {
                        try {
                            String msg = SCTXConfig.getErrorDetail(1001) + result.getErrorCode() + 
                                        "], type: " + result.getCalcRouteType() + 
                                        ", detail: " + result.getErrorDetail();
                            routeCallback.onError(1001, msg);
                            routeCallback.onCalculateRouteFailure();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
		}

		/**
		 * Keeps the first reached waypoint for the distance check. Plain orders mark it passed
		 * here, while carpool waypoints keep their own state. Markers are refreshed and the caller
		 * is notified.
		 */
		@Override
		public final void onArrivedWayPoint()
		{
			if (wayPointManager != null)
			{
				StepItem currentWayPoint = wayPointManager.getNextWayPoint();
				if (currentWayPoint != null) {
					try
					{
						TxLogger.warn(true, orderState.logTag, "到达途径点, latlng: " + currentWayPoint.getPosition().toString());
						if (arrivedWayPoint == null) {
							arrivedWayPoint = currentWayPoint;
						}
						if (orderState.previousState == 0) {
							currentWayPoint.setPassed(true);
						}
						updateWayPointMarkers();
					}
					catch (Throwable t)
					{
						TxLogger.exception(true, orderState.logTag, "DriverRouteController$MyDriverRouteManagerListener", "onArrivedWayPoint", "", t);
					}
					if (routeCallback != null) {
						routeCallback.onArriveWayPoint(currentWayPoint);
					}
				}
			}
		}

		/**
		 * Copies the remaining values into routeRecord and the destination point, and correlates
		 * the current step with the waypoints. The info window shows minutes truncated from
		 * seconds: 630 s shows 10.
		 */
		@Override
		public final void onNaviInfoUpdate(NaviInfo paramNaviInfo)
		{
			try
			{
				routeRecord.setRemainingDistance(paramNaviInfo.getPathRetainDistance());
				routeRecord.setRemainingTime(paramNaviInfo.getPathRetainTime());
				if (orderState.destTrackPoint != null)
				{
					orderState.destTrackPoint.setRemainingDistance(routeRecord.getRemainingDistance());
					orderState.destTrackPoint.setRemainingTime(routeRecord.getRemainingTime());
				}
				if ((wayPointManager != null) && (wayPointManager.getWayPointCount() > 0))
				{
					int curStep = paramNaviInfo.getCurStep();
					int retainTime = paramNaviInfo.getCurStepRetainTime();
					int retainDistance = paramNaviInfo.getCurStepRetainDistance();
					NaviRouteUtils.updateStepCorrelation(navi, curStep, retainTime, retainDistance, wayPointManager, orderState, routeRecord);
				}
				if (routeCallback != null) {
					try
					{
						routeCallback.onRouteStatusChange(0.0F, 0L, routeRecord.getRemainingDistance(), routeRecord.getRemainingTime());
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
				if (routeOverlay != null)
				{
					BasePointOverlay pointOverlay = null;
					if (infoWindow != null) {
						infoWindow.updateInfo(routeRecord.getRemainingDistance(), (long)(routeRecord.getRemainingTime() / 60.0D), 0.0F);
					}
					pointOverlay = routeOverlay.getCarOverlay();
					if (pointOverlay != null) {
						pointOverlay.showInfoWindow();
					}
				}
			}
			catch (Throwable e)
			{
				TxLogger.exception(true, orderState.logTag, "DriverRouteController$MyDriverRouteManagerListener", "onNaviInfoUpdate", "", e);
			}
		}

		/**
		 * Accepts a route. In state 3, paths without the current label are dropped. The car
		 * position is reset so drawRoutes places it at the route start, and the caller is offered
		 * the paths to choose from.
		 */
		@Override
		public final void onCalculateRouteSuccess(AMapCalcRouteResult calcResult)
		{
		    try {
                rerouteInProgress = false;
                TxLogger.info(true, orderState.logTag, "DriverRouteController$MyDriverRouteManagerListener onCalculateRouteSuccess, 算路成功, 算路类型：" + calcResult.getCalcRouteType());
                
                if (orderState.state == 3) {
                    AMapNaviPath path = navi.getNaviPath();
                    if (!NaviRouteUtils.hasLabelId(path, labelId)) {
                        TxLogger.warn(true, orderState.logTag, 
                            "算路成功,labelId不匹配，丢弃算路结果。当前labelId:" + labelId + ", 算路结果labelId:" + path.getLabelId());
                        return;
                    }
                }
                
                routeCalculated = true;
                if (orderState.state == 1 || orderState.state == 3) {
                    if (naviView != null) {
                        naviView.setRouteOverlayVisible(true);
                    }
                }
                
                routeIds = calcResult.getRouteid();
                if (routeRecord != null) {
                    routeRecord.setCarPosition((LatLng) null);
                }
                
                List<NaviPathInfo> pathInfos = NaviRouteUtils.buildPathInfos(navi);
                if (routeCallback != null) {
                    if (pathInfos != null) {
                        // routeRecovering holds the caller's onSelectRoute answer, except with one
                        // path, where there is nothing to choose. While it is set, navigation
                        // waits and drawRoutes is skipped.
                        orderState.routeRecovering = routeCallback.onSelectRoute(pathInfos);
                        if (pathInfos.size() == 1) {
                            orderState.routeRecovering = false;
                        }
                    }
                    routeCallback.onCalculateRouteSuccess(routeIds);
                }
                
                if (!orderState.routeRecovering) {
                    if (orderState.state != 2) {
                        if (navi != null) {
                            navi.startNavi(orderState.mode);
                            TxLogger.info(true, orderState.logTag, 
                                "DriverRouteController$MyDriverRouteManagerListener onCalculateRouteSuccess 算路成功, 不是等客状态，直接开始导航");
                        }
                    }
                }
            } catch (Throwable t) {
                TxLogger.exception(true, orderState.logTag, "DriverRouteController", "onCalculateRouteSuccess", "算路成功回调中出现异常！", t);
            }
            
            // With passenger route selection enabled, calculation type 1 reports code 3009 and
            // type 200 reports code 3005.
            if (orderState.userLocationVisible) {
                if (calcResult.getCalcRouteType() == 1) {
                    TxLogger.info(true, orderState.logTag, 
                        "DriverRouteController$MyDriverRouteManagerListener onCalculateRouteSuccess 乘客端选路开启，偏航算路成功，将信息推送给乘客端");
                    reporter.reportError(3009);
                } else if (calcResult.getCalcRouteType() == 200) {
                    reporter.reportError(3005);
                }
            }
		}

		/**
		 * Only in state 3 with passenger route selection. A path with waypoints clears the backup
		 * routes; otherwise backups are built and uploaded in full after 201 ms.
		 */
		@Override
		public final void onUpdateBackupPath(NaviPath[] paths)
		{
			TxLogger.info(true, orderState.logTag, "DriverRouteController$MyDriverRouteManagerListener updateBackupPath 备选路线更新");
			if ((orderState.state != 3) || (!orderState.userLocationVisible))
			{
				TxLogger.info(true, orderState.logTag, "DriverRouteController$MyDriverRouteManagerListenerupdateBackupPath 非行中或者不允许乘客选路，不需要上传备选路线");
				return;
			}
			if (((navi != null) && (navi.getNaviType() == -1)) || (actionHandler == null) || (routeRecord == null)) {
				return;
			}
			AMapNaviPath naviPath = navi.getNaviPath();
			if (naviPath != null)
			{
				List<NaviLatLng> wayPoints = naviPath.getWayPoint();
				if ((wayPoints != null) && (wayPoints.size() > 0))
				{
					routeRecord.setBackupRoutes(new ArrayList());
				}
				else
				{
					List<BackupRoute> routes = NaviRouteUtils.buildRouteList(naviPath, paths);
					routeRecord.setBackupRoutes(routes);
					actionHandler.removeMessages(103);
					sendMessage(104, 201L);
				}
			}
		}

		/**
		 * Cancels pending uploads and redraws the route after 200 ms, so the upload that
		 * drawRoutes queues carries the new path.
		 */
		@Override
		public final void onRerouteRequest()
		{
			if (actionHandler != null)
			{
				actionHandler.removeMessages(104);
				actionHandler.removeMessages(1007);
				actionHandler.removeMessages(103);
				sendMessage(1004, 200L);
			}
		}

		@Override
		public final void onGpsSignalWeak(boolean paramBoolean)
		{
			// The alert (and the callback's error 4001) is sent only when the signal turns weak,
			// for an order with an id that has not reached state 4.
			if ((!paramBoolean) || (TextUtils.isEmpty(orderState.logTag)) || (orderState.state >= 4)) {
				return;
			}
			TxLogger.warn(true, orderState.logTag, "司机端，GPS信号弱");
			if (routeCallback != null) {
				routeCallback.onError(4001, SCTXConfig.getErrorDetail(4001));
			}
			if (reporter != null)
			{
				// Every alert gets a fresh random command id.
				String cmdid = UUID.randomUUID().toString();
				String errorDetail = SCTXConfig.getErrorDetail(4001);

				StringBuilder sb = new StringBuilder();
				sb.append("{");
				sb.append("\"data\":{");
				sb.append("\"errcode\":4001,");
				sb.append("\"errdetail\":\"").append(errorDetail).append("\"},");
				sb.append("\"isreply\":0,");
				sb.append("\"cmdid\":\"").append(cmdid).append("\",");
				sb.append("\"dataType\":\"dt_alert\"}");
				String msg = sb.toString();
				reporter.uploadExchange(msg);
			}
		}

		/**
		 * One SCTXInfoWindow is created lazily and reused for every marker; onNaviInfoUpdate
		 * refreshes its distance and time.
		 */
		@Override
		public final View getInfoWindow(Marker paramMarker)
		{
			if (infoWindow == null) {
				infoWindow = new SCTXInfoWindow(context);
			}
			return infoWindow;
		}

		@Override
		public final View getInfoContents(Marker marker)
		{
			return null;
		}

		@Override
		public final long getInfoWindowUpdateTime()
		{
			return 0L;
		}

		/**
		 * Selects the focused backup route. Outside state 2 it restarts navigation and resets both
		 * timers, which reopens the 60 s window of 3 s uploads.
		 */
		@Override
		public final void onFocusRoute(BackupRoute paramBackupRoute)
		{
			if (paramBackupRoute != null)
			{
				focusRouteId = paramBackupRoute.getRouteId();
				NaviRouteUtils.selectRouteById(navi, focusRouteId);
				if ((orderState.state != 2) && (navi != null))
				{
					navi.startNavi(orderState.mode);
					TxLogger.info(true, orderState.logTag, "onFocusRoute 选中路线，非等客状态，直接开启导航");
					orderState.sessionStartTime = System.currentTimeMillis();
					orderState.lastUploadTime = orderState.sessionStartTime;
				}
			}
		}
	}
}
