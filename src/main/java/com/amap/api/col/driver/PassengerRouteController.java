/*
 * Runs the passenger side of a ride order on an AMap map. It polls a network manager for the
 * driver's position and route, draws them through a RouteCameraController, and reports progress to
 * registered callbacks. Work is split across two HandlerThreads. ActionHandler sends outgoing
 * requests: route polling, waypoint, location and selected-route uploads, and walk or local route
 * calculations. ResultHandler, the handler given to PassengerNetManager, applies replies to
 * routeData and the overlays. setOrderProperty must come before setOrderState so that orderId and
 * the route endpoints exist, and state changes start or stop the self-rescheduling refresh message
 * 1001. A second RouteCalculator and overlay support choosing among backup routes, and destroy
 * tears down both threads, the overlays and every callback.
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

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.PassengerRouteManager;
import com.amap.sctx.PassengerSelectRouteManager;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.UserInfo;
import com.amap.sctx.ui.SCTXInfoWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PassengerRouteController
{
    /**
     * Minimum interval in milliseconds. It is the floor for setDriverRefreshInterval, the spacing
     * between passenger location uploads, and the fast polling rate used right after a state
     * change or a waypoint upload.
     */
    private static int minDriverRefreshInterval       = 3000;
    /**
     * Polling interval used when the overlay options give no positive interval. It is restored
     * after a forced fast refresh once the first route reply arrives.
     */
    private static int                        defaultDriverRefreshInterval = 10000;
    /**
     * Milliseconds a passenger-requested waypoint, destination or boarding-point change may stay
     * unconfirmed before its failure code is reported. 120000 ms is two minutes.
     */
    private static int                        waypointChangeTimeout        = 120000;
    /**
     * When positive, getRouteTrackTime returns this instead of the stored start time.
     */
    private long     routeTrackTimeOverride;
    /**
     * Stays empty until setOrderProperty runs. The track request, location upload and waypoint
     * upload all check it and do nothing while it is empty.
     */
    private String  orderId               = "";
    /**
     * Number of consecutive route-less replies tolerated in states 1 and 3 before downgrade mode
     * starts. Zero disables downgrading entirely, and setRetryCount clamps negative values to
     * zero.
     */
    private int             maxRetryCount       = 10;
    /**
     * Holds the passenger's requested boarding point, destination and waypoints. uploadWayPoints
     * compares them with the points currently in effect.
     */
    private WayPointHolder    wayPointHolder;
    /**
     * Route model for the main overlay: points, driver position, bearing, traffic segments, backup
     * routes and remaining distance or time.
     */
    private RouteCalculator routeData;
    private LocationHelper              locationHelper;
    /**
     * Null whenever no map is attached. Every use is therefore guarded, and setMap replaces it.
     */
    private RouteCameraController             routeOverlay         = null;
    private Context    context;
    private int                               orderType;
    /**
     * Pickup point. It is set from the order, and replaced when a poll reports a different start
     * POI.
     */
    private LatLng            boardingPoint;
    /**
     * Drop-off point. It is set from the order, and replaced when a poll reports a different end
     * POI.
     */
    private LatLng destinationPoint;
    /**
     * Most recent driver position from a reply or from the fallback callback. ActionHandler's
     * local route request starts from it.
     */
    private LatLng                            driverPosition;
    /**
     * Latest passenger fix from the location listener. Walk routes start from it and it is
     * attached to tracked events.
     */
    private LatLng                            passengerLocation;
    /**
     * Only set for carpool orders (orderType 1). Its user ID selects this rider's slice of the
     * shared route.
     */
    private UserInfo           userInfo;
    /**
     * Millisecond time of the last accepted driver fix, parsed from update.gpsTime. While the
     * driver's position repeats, it also serves as the start of the stale-position timer.
     */
    private long              lastDriverPositionTime;
    /**
     * Fourteen-digit timestamp used when nothing has been received yet. It is parsed numerically
     * and compared with the times the server returns.
     */
    private final String                      defaultTime           = "19700101000000";
    /**
     * Route time sent with each track request. It is updated from update.routeTime and reset to
     * the default on entering state 3 or on a carpool state mismatch.
     */
    private String                            driverUpdateTime      = defaultTime;
    /**
     * Traffic time sent with each track request. It is updated when traffic info with a time
     * arrives.
     */
    private String                            trafficUpdateTime     = defaultTime;
    /**
     * Navigation time from backup-route replies. requestRouteTrack sends whichever of this and
     * driverUpdateTime is numerically larger.
     */
    private String                            naviUpdateTime        = defaultTime;
    /**
     * Raw gpsTime string of the last accepted driver fix.
     */
    private String                            lastDriverTimeStr;
    /**
     * Milliseconds between the last two driver fixes. It is handed to drawRouteSmoothly with each
     * redraw; for example, fixes at 5000 and 15000 give 10000.
     */
    private int                               positionDelay         = 10000;
    /**
     * Step items drawn on the route. They come from the order's extra info, or, for carpool
     * orders, from the other riders' pickup and drop-off points lying before this rider's target
     * index.
     */
    private List<StepItem>        trafficWarnings          = new ArrayList<>();
    private RouteOverlayOptions         overlayOptions;
    private int orderState;
    /**
     * The action thread and handler run outgoing requests; the result thread and handler apply
     * replies. Both are nulled in destroy.
     */
    private ActionThread                      actionThread;
    private ActionHandler actionHandler;
    private ResultThread                      resultThread;
    private ResultHandler resultHandler;
    /**
     * Network layer. It receives resultHandler, so its replies arrive on the result thread.
     */
    private PassengerNetManager             routeUploader;
    /**
     * True once any reply carried a route of at least two points. Until then, failed replies count
     * toward downgrade mode.
     */
    private boolean        routeCalculated;
    /**
     * Waypoints most recently passed to changeWayPoints. uploadWayPoints compares them with those
     * in wayPointHolder.
     */
    private List<LatLng>   waypointList            = new ArrayList<>();
    private PassengerRouteManager.PassengerRouteCallback routeCallback;
    /**
     * Last location actually queued for upload. The next upload must be at least
     * minDriverRefreshInterval ms newer.
     */
    private AMapLocation lastUploadedLocation;
    /**
     * Milliseconds the driver's position and bearing may stay unchanged before the marker is
     * marked stale and the fallback callback is tried.
     */
    private long         driverStaleTimeout           = 120000L;
    /**
     * Milliseconds between repeated local route requests (message 1010) while downgrade mode is
     * active.
     */
    private long downgradeDelay                = 60000L;
    private FocusListener focusListener;
    private SCTXInfoWindow infoWindow;
    private PassengerRouteManager.DriverPositionCallback driverPositionCallback;
    private int pendingThreshold                   = 200;
    /**
     * When true, a walk route from the passenger to the boarding point is requested and drawn in
     * states 1 and 2.
     */
    private boolean         walkRouteEnabled             = false;
    /**
     * Points of the last walk route drawn. The list is reused and starts with the passenger's
     * location.
     */
    private List<LatLng>       walkPathPoints;
    /**
     * Delay of the polling loop. It is written from API calls and from the result thread and read
     * on the action thread, hence volatile.
     */
    private volatile int                      refreshDelay          = defaultDriverRefreshInterval;
    /**
     * Replies without a usable route or with a mismatched state. When it reaches maxRetryCount in
     * states 1 or 3 before any route, downgrade mode starts; resetRouteState zeroes it.
     */
    private int failedRequestCount;
    /**
     * Set while polling runs at the fast interval. The first reply that updates the route clears
     * it and restores the configured interval.
     */
    private boolean        forceRefresh                 = false;
    /**
     * Start time of a pending waypoint change, or -1 when none is pending. A change in the order's
     * step items confirms it; waypointChangeTimeout fails it.
     */
    private long waypointChangeStartTime            = -1L;
    /**
     * Like waypointChangeStartTime, but for a destination change, which is confirmed when the
     * reply's end POI differs from destinationPoint.
     */
    private long destChangeStartTime              = -1L;
    /**
     * Like waypointChangeStartTime, but for a boarding-point change, which is confirmed when the
     * reply's start POI differs from boardingPoint.
     */
    private long boardChangeStartTime             = -1L;
    /**
     * Set when a reply brings a main or backup route, cleared by message 1004. Result message 1002
     * only postpones polling while it is true and points exist.
     */
    private boolean routeUpdated                  = false;
    /**
     * Set by result message 1001. Result message 1000 then triggers an immediate refresh and
     * clears it.
     */
    private boolean refreshPending                = false;
    /**
     * True when the select-route map equals the main map. Only then does changeSelectStatus toggle
     * selection on the main overlay.
     */
    private boolean sameMap               = false;
    /**
     * Synthetic ID given to the single route built when the driver reports no backup routes.
     */
    private final String defaultRouteId        = "select_route_only_one_000001";
    private final String currentRouteLabel         = "当前路线";
    /**
     * 1 while route selection is active and -1 after stopSelectRoute. selectRoute and switchRoute
     * act only at 1.
     */
    private int selectState;
    private PassengerSelectRouteManager.PassengerRouteSelectCallback selectCallback;
    private AMap selectMap;
    /**
     * ID of the route treated as selected. Reselecting it is ignored, and it is reset to the
     * synthetic ID on entering state 3.
     */
    private String selectedRouteId = "select_route_only_one_000001";
    /**
     * Route focused by the user or by FocusListener. updateSelectRoute refocuses it unless it is
     * the synthetic ID.
     */
    private String switchRouteId = "select_route_only_one_000001";
    /**
     * Time of the last select-route update. refreshSelectRoute refuses to run within 6000 ms of
     * it, and startPassengerSelectRoute zeroes it.
     */
    private long lastRouteUpdateTime;
    /**
     * Separate route model for the select-route overlay, fed from routeData and from select-route
     * calculations.
     */
    private RouteCalculator              selectRouteData;
    private RouteCameraController         selectRouteOverlay;
    /**
     * True after a locally calculated drive route (result 2005) has been drawn. stopRouteDowngrade
     * uses it to restore the server route and reset the flag.
     */
    boolean                                   routeDowngraded       = false;
    private LocationHelper.SCTXLocationListener        locationListener;
    private LatLng lastDriverPosition;
    private float lastDriverBearing;
    private LatLng driverPositionHolder;
    /**
     * True while the repeating local route request 1010 is scheduled. It also keeps the driver
     * marker stale when new positions arrive.
     */
    private boolean                           downgradeMode         = false;
    /**
     * Ensures only the first successful upload of a selected route before boarding triggers the
     * push message 1008. selectRoute clears it for the next upload.
     */
    boolean                                   upPushSent            = false;
    private RouteOverlayOptions selectOptions;
    /**
     * Margins applied to the select overlay options. They are kept so the next clone in
     * startPassengerSelectRoute gets them.
     */
    private int marginLeft                     = 100;
    private int marginTop                      = 100;
    private int marginRight                    = 100;
    private int marginBottom                   = 100;
    private AMap map;

    /**
     * Starts both handler threads and creates the handlers before PassengerNetManager, which is
     * handed resultHandler. It creates the main overlay only when a map is given, and uses the
     * options' info window adapter or the built-in one.
     */
    public PassengerRouteController(Context mContext, AMap mAMap, RouteOverlayOptions mOverlayOptions)
    {
        // Tracks the passenger position, uploads it and refreshes the local walk route to the boarding point.
        locationListener = new LocationHelper.SCTXLocationListener() {
            // Time of the last walk route request. It limits walk route recalculation to once
            // every 60000 ms.
            public long lastWalkRouteTime;

            @Override
            public final void onLocationChanged(AMapLocation location) {
                passengerLocation = new LatLng(location.getLatitude(), location.getLongitude());
                if (routeOverlay != null) {
                    routeOverlay.updatePassengerPosition(passengerLocation);
                }
                boolean isUploadEnable = overlayOptions != null && overlayOptions.isUserLocationUploadEnable();
                // Uploads only when enabled, in states 1 or 2, with accuracy of at most 200 and at
                // least minDriverRefreshInterval ms after the last uploaded fix. With 3000 ms
                // spacing, fixes at 0, 2000 and 3500 upload the first and third.
                if (isUploadEnable && (orderState == 1 || orderState == 2) && location.getAccuracy() <= 200.0F
                        && (lastUploadedLocation == null
                            || location.getTime() - lastUploadedLocation.getTime() >= minDriverRefreshInterval)) {
                    // scheduleMessage drops any queued 1006, so a burst of fixes uploads only the
                    // latest.
                    scheduleMessage(1006, 0L, location);
                    lastUploadedLocation = location;
                }
                // Requests a walk route at most once a minute, in states 1 and 2 only, and only
                // once a boarding point is known.
                if (orderState != 0 && walkRouteEnabled && boardingPoint != null && orderState <= 2
                        && System.currentTimeMillis() - lastWalkRouteTime > 60000L) {
                    scheduleMessage(1005, 100L, null);
                    lastWalkRouteTime = System.currentTimeMillis();
                }
            }
        };
        if (mContext != null) {
            // Only the application context is kept. The context may be null, and helpers then
            // receive null.
            context = mContext.getApplicationContext();
        }
        map = mAMap;
        if (mOverlayOptions == null)
        {
            overlayOptions = new RouteOverlayOptions();
        }
        else
        {
            overlayOptions = mOverlayOptions;
        }
        if (map != null)
        {
            if (overlayOptions.getInfoWindowAdapter() != null) {
                map.setInfoWindowAdapter(overlayOptions.getInfoWindowAdapter());
            } else {
                map.setInfoWindowAdapter(new InfoWindowAdapter());
            }
            // Boarding and destination points are still null here. initOrderProperty sets them on
            // the overlay later.
            routeOverlay = new RouteCameraController(context, map, overlayOptions, boardingPoint, destinationPoint, null, false, false, true);
        }
        // A non-positive interval in the options leaves the default 10000 ms.
        if (overlayOptions.getIntervalRefreshDriverPosition() > 0) {
            refreshDelay = overlayOptions.getIntervalRefreshDriverPosition();
        }
        // Each thread is started before getLooper is called, since HandlerThread.getLooper returns
        // null for a thread that has not started.
        actionThread = new ActionThread("PassengerActionThread");
        actionThread.start();
        actionHandler = new ActionHandler(actionThread.getLooper());
        resultThread = new ResultThread("PassengerResultThread");
        resultThread.start();
        resultHandler = new ResultHandler(resultThread.getLooper());
        focusListener = new FocusListener();
        routeUploader = new PassengerNetManager(context);
        // Set before init, so replies produced during or after init can reach the result thread.
        routeUploader.setResultHandler(resultHandler);
        routeUploader.init(context);
        if (routeData == null) {
            routeData = new RouteCalculator();
        }
        if (selectRouteData == null) {
            selectRouteData = new RouteCalculator();
        }
        wayPointHolder = new WayPointHolder();
    }

    /**
     * A blank order ID throws straight to the caller. Carpool orders (type 1) need user info with
     * an ID and a start point and take their endpoints from it; other orders need startPoint.
     * Location updates start before the points are stored. Throwables inside the try are logged
     * unless they are AMapException, which was logged as a warning beforehand.
     */
    public final void setOrderProperty(OrderProperty orderProperty, LatLng startPoint, LatLng endPoint)
            throws AMapException
    {
        if (orderProperty == null) {
            return;
        }
        orderId = orderProperty.getOrderId();
        if (CommonUtils.isBlank(orderId))
        {
            String msg = "订单ID为空";
            TxLogger.warn(false, "", "setOrderProperty " + msg);
            throw new AMapException("订单ID不能为空，请正确设置订单ID");
        }
        orderType = orderProperty.getOrderType();
        try
        {
            TxLogger.info(false, orderId, "设置订单信息");
            // At this point boardingPoint and destinationPoint still hold the previous order's
            // values, or null.
            if (selectRouteOverlay != null)
            {
                selectRouteOverlay.setStartPoint(boardingPoint);
                selectRouteOverlay.setEndPoint(destinationPoint);
            }
            if (routeData != null) {
                routeData.setOrderType(orderType);
            }
            LatLng pointFrom = startPoint;
            LatLng pointTo = endPoint;
            // For carpool orders the user's own start and end points replace the given ones.
            if (orderType == 1)
            {
                UserInfo userInfo = orderProperty.getUserInfo();
                if ((userInfo == null) || (TextUtils.isEmpty(userInfo.getUserId())) || (userInfo.getStartPoint() == null))
                {
                	// Only the first missing item is named: user info, then user ID, then start
                	// point.
                	String errorDetail = "";
                    if (userInfo == null) {
                        errorDetail = errorDetail + "用户信息为空！";
                    } else if (TextUtils.isEmpty(userInfo.getUserId())) {
                        errorDetail = errorDetail + "用户ID为空！";
                    } else if (userInfo.getStartPoint() == null) {
                        errorDetail = errorDetail + "用户起点为空！";
                    }
                    TxLogger.warn(false, orderId, "设置拼车单订单信息, 子订单信息不正确, " + errorDetail);
                    throw new AMapException("请检查是否正确设置子订单信息");
                }
                this.userInfo = userInfo;
                OrderTracker.recordUserInfo(context, orderId, orderState, passengerLocation, this.userInfo);
                pointFrom = userInfo.getStartPoint();
                pointTo = userInfo.getEndPoint();
            }
            else if (startPoint == null)
            {
                TxLogger.warn(false, orderId, "设置订单信息, 上车点为空!!");
                throw new AMapException("上车点为空");
            }
            startLocationRequest();
            initOrderProperty(orderProperty, pointFrom, pointTo);
        }
        catch (Throwable e)
        {
            if (!(e instanceof AMapException)) {
                TxLogger.exception(false, orderId, "PassengerRouteController", "setOrderProperty", "setOrderProperty 发生异常", e);
            }
        }
    }

    /**
     * Stores the order's endpoints, passes the order to the network layer and moves the main
     * overlay's start and end markers. Failures are logged and otherwise ignored.
     */
    private void initOrderProperty(OrderProperty orderProperty, LatLng startPoint, LatLng endPoint)
    {
        orderId = orderProperty.getOrderId();
        boardingPoint = startPoint;
        destinationPoint = endPoint;
        try
        {
            if (routeUploader != null) {
                routeUploader.setOrderProperty(orderProperty);
            }
            if ((map != null) && (routeOverlay != null))
            {
                routeOverlay.setStartPoint(boardingPoint);
                routeOverlay.setEndPoint(destinationPoint);
            }
            TxLogger.info(false, orderId, "initOrderProperty 初始化订单信息, orderID: " + orderProperty.getOrderId());
        }
        catch (Throwable e)
        {
            TxLogger.exception(false, orderId, "PassengerRouteController", "initOrderProperty", "初始化订单信息异常", e);
        }
    }

	/**
	 * Repeating the current state only logs a warning. Each new state adjusts polling, overlays
	 * and timers as shown below.
	 */
	public final void setOrderState(int orderState) {
		if (this.orderState == orderState) {
			TxLogger.warn(false, orderId, "重复设置订单状态： " + orderState);
			return;
		}
		TxLogger.info(false, orderId, "PassengerRouteController 修改订单状态: " + orderState);
		this.orderState = orderState;
		if (selectRouteData != null) {
			selectRouteData.setOrderState(this.orderState);
		}
		// Entering state 3 drops any select-route choice, so later updates start from the
		// synthetic single-route ID.
		if (this.orderState == 3) {
			selectedRouteId = defaultRouteId;
			switchRouteId = defaultRouteId;
		}
		try {
			switch (this.orderState) {
			// State 1 resets downgrade bookkeeping, clears routeCalculated and restarts polling at
			// the fast interval. The first reply that updates the route clears forceRefresh and
			// restores the normal interval.
			case 1:
				routeData.setOrderState(this.orderState);
				resetRouteState();
				routeCalculated = false;
				scheduleRefresh();
				forceRefresh = true;
				refreshDelay = minDriverRefreshInterval;
				break;
			// State 2 removes the drawn route and clears its points, so only markers remain until
			// the next poll.
			case 2:
				if (routeOverlay != null) {
					routeOverlay.removeRoute();
				}
				if (routeData != null) {
					routeData.clearRoute();
				}
				scheduleRefresh();
				break;
			// State 3 cancels any pending walk route request, removes the walk and main routes,
			// and resets every timestamp to the default. The next track request is then sent with
			// default times.
			case 3:
				if (actionHandler != null) {
					actionHandler.removeMessages(1005);
				}
				if (routeOverlay != null) {
					routeOverlay.removeWalkRoute();
					routeOverlay.removeRoute();
				}
				this.driverUpdateTime = "19700101000000";
				this.trafficUpdateTime = "19700101000000";
				this.naviUpdateTime = "19700101000000";
				resetRouteState();
				this.routeCalculated = false;
				scheduleRefresh();
				// routeData still holds the previous state here; it is only updated at the end of
				// this case. So the start time is stored once per transition into 3, falling back
				// to the current time when getRouteTrackTime gives 0. It is saved under orderId,
				// where getRouteTrackTime reads it and destroy removes it.
				if (routeData.getOrderState() != this.orderState) {
					long pointTime = getRouteTrackTime();
					if (pointTime == 0L) {
						pointTime = System.currentTimeMillis();
					}
					routeData.setStartTime(pointTime);
					PrefsStore.put(context, "amap_sctx_config", orderId, Long.valueOf(pointTime));
				}
				this.forceRefresh = true;
				this.refreshDelay = minDriverRefreshInterval;
				routeData.setOrderState(this.orderState);
				break;
			case 4:
				// State 4 stops location tracking and passenger position uploads. Nulling
				// locationHelper lets a later startLocationRequest register again. The overlay
				// then finishes the order and zooms once to the whole route with auto-zoom off.
				if (this.locationHelper != null) {
					this.locationHelper.removeListener(this.locationListener);
					this.locationHelper.stop();
					this.locationHelper = null;
				}
				if (this.routeUploader != null)
					this.routeUploader.stopPositionUpload();
				this.routeData.setOrderState(this.orderState);
				if (this.routeOverlay != null) {
					this.routeOverlay.setOrderState(this.orderState);
					this.routeOverlay.finishOrder();
					this.routeOverlay.setAutoZoomToSpanEnable(false);
					this.routeOverlay.zoomToSpan();
				}
				break;
			// State 5 only restarts polling. ActionHandler's refresh then prefers the driver
			// position callback while the state stays 5.
			case 5:
				scheduleRefresh();
				break;
			default:
				break;
			}
		} catch (Throwable e) {
			TxLogger.exception(false, orderId, "PassengerRouteController", "setOrderState", "setOrderState 发生异常", e);
		}
	}

    /**
     * Ignores the same map. Otherwise it destroys the old overlay and builds a new one on the new
     * map, then redraws the current routeData and step items. In state 2 the points are emptied
     * first so only markers show. A pending walk route is requested again when enabled.
     */
    public final void setMap(AMap mAMap)
    {
        TxLogger.info(false, orderId, "setMap===>" + mAMap);
        if (map == mAMap) {
            return;
        }
        if (routeOverlay != null)
        {
            routeOverlay.destroy();
            routeOverlay = null;
        }
        map = mAMap;
        if (map != null)
        {
        	if (overlayOptions != null && overlayOptions.getInfoWindowAdapter() != null)
        		map.setInfoWindowAdapter(overlayOptions.getInfoWindowAdapter());
           	LatLng startPoint = boardingPoint;
            LatLng endPoint = destinationPoint;
            routeOverlay = new RouteCameraController(context, map, overlayOptions, startPoint, endPoint, null, false, false, true);
            if (orderState == 2)
        		routeData.setPoints(new ArrayList<LatLng>());
           	boolean shouldZoomToSpan = true;
        	routeOverlay.drawRoute(routeData, shouldZoomToSpan, 2, false);
            routeOverlay.setStepItems(trafficWarnings);
            BasePointOverlay infoOverlay = routeOverlay.getCarOverlay();
            if (infoOverlay != null)
            	infoOverlay.showInfoWindow();
            if (walkRouteEnabled && boardingPoint != null && orderState <= 2) {
            	scheduleMessage(1005, 100L, null);
            }
        }
    }

	/**
	 * Accepted only for non-carpool orders in state 3. The list is stored as given, not copied,
	 * and the upload runs on the action thread after 100 ms. Calls within that window replace the
	 * queued upload, so only the last list is sent.
	 */
	public final synchronized void changeWayPoints(List<LatLng> list) {
		TxLogger.info(false, this.orderId, "PassengerRouteController 变更途经点");
		if (this.orderType == 1)
			TxLogger.warn(false, this.orderId, "PassengerRouteController 拼车单修改途径点无效!");
		else if (this.orderState != 3)
			TxLogger.warn(false, this.orderId, "PassengerRouteController未上车修改途径点无效!");
		else {
			waypointList = list;
			OrderTracker.recordWayPoints(context, orderId, orderState, passengerLocation, this.waypointList);
			scheduleMessage(1003, 100L, null);
		}
	}

	/**
	 * Accepted only for non-carpool orders in state 3 with a non-null point. The point goes to
	 * wayPointHolder, and uploadWayPoints detects that it differs from destinationPoint and starts
	 * the change timer.
	 */
	public final void changeDestination(LatLng latlng) {
		if (orderType == 1)
			TxLogger.warn(false, orderId, "PassengerRouteController 拼车单不允许更改终点！！");
		else if (orderState != 3)
			TxLogger.warn(false, orderId, "PassengerRouteController 乘客未上车不允许更改终点！！");
		else if (latlng == null)
			TxLogger.warn(false, orderId, "PassengerRouteController终点为空，无法进行更改！！");
		else {
			TxLogger.info(false, orderId, " 修改目的地到：" + latlng.toString());
			OrderTracker.recordPointChange(context, orderId, orderState, passengerLocation, null, latlng);
			if (wayPointHolder != null) {
				wayPointHolder.setEndPoint(latlng);
				scheduleMessage(1003, 100L, null);
			}
		}
	}

	/**
	 * Accepted only for non-carpool orders in state 1 with a non-null point. Like
	 * changeDestination, it works through wayPointHolder and the delayed upload 1003.
	 */
	public final void changeBoardingPoint(LatLng position) {
		if (orderType == 1)
			TxLogger.warn(false, orderId, "PassengerRouteController拼车单无法变更上车点！！！");
		else if (orderState != 1)
			TxLogger.warn(false, orderId, "当前状态为：" + orderState + ", 无法变更上车点！！");
		else if (position == null)
			TxLogger.warn(false, orderId, "上车点为空，无法变更上车点！！");
		else {
			TxLogger.info(false, orderId, "变更上车点：" + position.toString());
			OrderTracker.recordPointChange(context, orderId, orderState, passengerLocation, position, null);
			if (wayPointHolder != null) {
				wayPointHolder.setStartPoint(position);
				scheduleMessage(1003, 100L, null);
			}
		}
	}

    /**
     * Does nothing while a helper is registered, so repeated calls from setOrderProperty and
     * setWalkNavEnabled add the listener only once.
     */
    private void startLocationRequest()
    {
        if (locationHelper == null)
        {
            locationHelper = LocationHelper.getInstance(context);
            if (locationHelper != null)
            {
                locationHelper.addListener(locationListener);
                locationHelper.start();
            }
        }
    }

    /**
     * Sends refresh 1001 immediately, replacing any queued one, so polling restarts now instead of
     * after refreshDelay.
     */
    private void scheduleRefresh() {
        scheduleMessage(1001, 0L, null);
    }

    public final void setRouteCallback(PassengerRouteManager.PassengerRouteCallback callback) {
        routeCallback = callback;
    }

    /**
     * Builds a track request with the later of the route and navigation times, the traffic time,
     * the track start time and the order state. Example: a route time of 100 and a navigation time
     * of 200 sends 200. Non-numeric times make Long.parseLong throw, which is reported and skips
     * the request.
     */
    private synchronized void requestRouteTrack() {
        try {
            if ((routeUploader != null) && (!TextUtils.isEmpty(orderId)))
            {
                TxLogger.info(false, orderId, "乘客端，主动请求司机路线数据");
                String updateTime = this.driverUpdateTime;
                if (CommonUtils.isBlank(this.driverUpdateTime)) {
                    updateTime = "19700101000000";
                }
                if ((!CommonUtils.isBlank(naviUpdateTime)) && (Long.parseLong(naviUpdateTime) > Long.parseLong(updateTime))) {
                    updateTime = naviUpdateTime;
                }
                if (CommonUtils.isBlank(this.trafficUpdateTime)) {
                    this.trafficUpdateTime = "19700101000000";
                }
                RouteTrackRequest track = new RouteTrackRequest(this.orderId, this.orderType, updateTime, this.trafficUpdateTime, this.getRouteTrackTime(), this.overlayOptions.isDrawPassedTrace(), this.orderState);
                if (this.userInfo != null) {
                    track.setUserId(this.userInfo.getUserId());
                }
                this.routeUploader.queryRouteTrack(track);
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "getRouteTrack");
        }
    }

    /**
     * Returns null when no callback is set. Callers treat null as "no fallback position".
     */
    private LatLng getDriverPosition() {
        if (driverPositionCallback != null) {
            return driverPositionCallback.getDriverPosition();
        }
        return null;
    }

    /**
     * Runs on PassengerResultThread. It applies network replies and timer messages to shared
     * fields, which the action thread and API callers also touch; only a few methods are
     * synchronized.
     */
    final class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what)
            {
                // A result-side 1000 turns a pending refresh into an immediate action-side refresh
                // 1001. The two handlers reuse the same numbers for different meanings.
                case 1000:
                    if ((refreshPending) && (orderState > 0))
                    {
                    	scheduleMessage(1001, 0L, null);
                        refreshPending = false;
                    }
                    break;

                // Marks a refresh as pending and also queues an action-side refresh after 200 ms,
                // replacing any queued one.
                case 1001:
                    refreshPending = true;
                    scheduleMessage(1001, 200L, null);
                    break;

                case 1002: {
                    // A pushed driver position postpones the next polling request.
                    if (routeUpdated && routeData != null && routeData.getPoints() != null && routeData.getPoints().size() > 0) {
                        if (TxLogger.verbose) {
                            TxLogger.debug("onPushEvent push 下发了司机位置，清除本地轮询请求", false);
                        }
                        scheduleMessage(1001, 30000L, null);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append("收到司机位置更新push，但是不移除本地轮询请求，原因为:");
                        if (!routeUpdated) {
                            builder.append("isRouteRequestSuccessed 为false");
                        } else {
                            builder.append("没有路线点！");
                        }
                        TxLogger.warn(false, orderId, builder.toString());
                    }
                    break;
                }

                // Forgets that a route was received, so the next push does not postpone polling,
                // and refreshes after 200 ms.
                case 1004:
                    routeUpdated = false;
                    scheduleMessage(1001, 200L, null);
                    break;

                // Handles a walk route reply in states up to 2 when walking is enabled. The drawn
                // path starts at the passenger's fix and follows every step's polyline of the
                // first path. An empty path list, or a missing result, falls back to a straight
                // line from passenger to boarding point.
                case 2001: {
                	Bundle data = msg.getData();
                	if (walkRouteEnabled && orderState <= 2) {
                		WalkRouteResult result = null;
                		if (data != null) {
    						data.setClassLoader(WalkRouteResult.class.getClassLoader());
    						result = (WalkRouteResult) data.getParcelable("p_result");
                		}
                		if (result != null) {
                			if (result.getPaths().size() != 0) {
                				List<WalkStep> steps = ((WalkPath) result.getPaths().get(0)).getSteps();
                				if (walkPathPoints == null) {
                					walkPathPoints = new ArrayList<>();
                				}
                				walkPathPoints.clear();
                				walkPathPoints.add(passengerLocation);
                				for (WalkStep step : steps) {
                					for (LatLonPoint polyline : step.getPolyline()) {
                						LatLng point = new LatLng(polyline.getLatitude(), polyline.getLongitude());
                						walkPathPoints.add(point);
                					}
                				}
                				if (routeOverlay != null) {
                					routeOverlay.drawWalkRoute(walkPathPoints);
                				}
                				// Returning here skips the straight-line fallback below.
                				return;
                			}
    						TxLogger.warn(false, orderId,
    								"handleLocalWalkRoute 没获取到步行路线规划结果，直接连直线！！");
                		}
                		if ((passengerLocation != null)
                				&& (boardingPoint != null)
                				&& (routeOverlay != null)) {
                			if (walkPathPoints == null) {
                				walkPathPoints = new ArrayList<>();
                			}
                			walkPathPoints.clear();
                			walkPathPoints.add(passengerLocation);
                			walkPathPoints.add(boardingPoint);
                			routeOverlay.drawWalkRoute(walkPathPoints);
                		}
                	}
                	break;
                }
                case 2002:
                    processSelectResult(msg.getData());
                    break;

                case 1003:
                    processSelectFeedback(msg.getData());
                    break;

                // 2003 and 2004 both report the outcome of uploading a selected route. One carries
                // a status parcel, the other an error parcel, and both end in
                // processUploadRouteResult.
                case 2003: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        bundle.setClassLoader(StatusParcel.class.getClassLoader());
                        StatusParcel statusParcel = (StatusParcel)bundle.getParcelable("p_result");
                        if (statusParcel != null) {
                            processUploadRouteResult(statusParcel.code, statusParcel.message);
                        }
                    }
                    break;
                }
                case 2004: {
                	Bundle bundle = msg.getData();
                    if (bundle != null)
                        try {
                            bundle.setClassLoader(ErrorParcel.class.getClassLoader());
                            ErrorParcel errorParcel = (ErrorParcel)bundle.getParcelable("p_result");
                            processUploadRouteResult(errorParcel.code, errorParcel.message);
                        }
                        catch (Throwable e) {
                            e.printStackTrace();
                        }
                    break;
                }
                // Forwards an upload failure's code and message to the route callback. Nothing
                // happens when no callback is registered.
                case 1005: {
                	Bundle bundle = msg.getData();
                    if (routeCallback != null && bundle != null) {
                        bundle.setClassLoader(UploadResult.class.getClassLoader());
                        UploadResult result = (UploadResult) bundle.getParcelable("p_result");
                        routeCallback.onError(result.getErrorCode(), result.getErrorMessage());
                    }
                    break;
                }
                // Draws a locally calculated drive route, used in downgrade mode. It takes the
                // first path, places the driver at its first point, and computes the bearing from
                // the first two points. Setting routeDowngraded lets resetRouteState later remove
                // it and restore the server route.
                case 2005: {
                	Bundle bundle = msg.getData();
                    if (bundle != null)
                    {
                        bundle.setClassLoader(DriveRouteResult.class.getClassLoader());
                        DriveRouteResult driveRouteResult = (DriveRouteResult)bundle.getParcelable("p_result");
                        if (driveRouteResult != null)
                        {
                            // Assumes the result holds at least one path; an empty list throws
                            // here.
                            DrivePath drivePath = (DrivePath)driveRouteResult.getPaths().get(0);

                            ArrayList<RouteSegment> segments = new ArrayList<>();
                            List<LatLng> points = new ArrayList<>();
                            parseDrivePath(drivePath, points, segments);
                            routeData.setPoints(points);
                            routeData.setTrafficSegments(segments);
                            if (points.size() > 0) {
                                routeData.setDriverPosition(points.get(0));
                                if (points.size() > 1) {
                                    float bearing = CommonUtils.getBearing(points.get(0), points.get(1));
                                    routeData.setBearing(bearing);
                                }
                            }

                            if (routeOverlay != null) {
                                boolean isPathUpdated = true;
                                routeOverlay.drawRoute(routeData, isPathUpdated, 2, false);
                            }
                            routeDowngraded = true;
                        }
                    }
                    break;
                }
                // Main reply handler for a track request. It resolves the driver position, handles
                // downgrade bookkeeping and state mismatches, and applies route, step item,
                // endpoint, traffic and backup route changes. It then redraws and notifies
                // callbacks. Early returns skip everything after them, including the final error
                // dispatch.
                case 2000: {
                        Bundle dataBundle = msg.getData();
                        try {
                            // Replies arriving before any order state is set (state 0) are
                            // ignored.
                            if ((orderState == 0) || (dataBundle == null)) {
                                return;
                            }
                            dataBundle.setClassLoader(DriverPositionResult.class.getClassLoader());
                            DriverPositionResult result = (DriverPositionResult)dataBundle.getParcelable("p_result");
                            int errorCode = result.errorCode;
                            String errorDetail = SCTXConfig.getErrorDetail(errorCode);
                            int positionSource = result.source;
                            DriverRouteUpdate update = result.routeUpdate;
                            boolean isPositionUpdated = false;
                            if (routeData == null) {
                                routeData = new RouteCalculator();
                            }

                            // A reply with no data and code 2001 still updates the driver marker
                            // from the fallback callback when it gives a position.
                            if (update == null) {
                                if (errorCode == 2001) {
                                    driverPosition = getDriverPosition();
                                    if (driverPosition != null)
                                        isPositionUpdated = true;
                                }
                            }
                            else {
                                // In state 5 the callback position takes precedence over the
                                // reply's position.
                                if (orderState == 5) {
                                    driverPosition = getDriverPosition();
                                    if (driverPosition != null) {
                                        isPositionUpdated = true;
                                    }
                                }
                                if (!isPositionUpdated) {
                                    // A reply repeating the last position and bearing starts a
                                    // stale timer; a last time below 1000 means no fix was
                                    // recorded yet. Once unchanged for longer than
                                    // driverStaleTimeout, the marker is marked stale and the
                                    // callback position is used if a callback exists. With the
                                    // 120000 ms default, identical replies from 0 until 121000
                                    // trigger it.
                                    if ((CommonUtils.isSamePosition(lastDriverPosition, update.driverPosition)) && (update.bearing == lastDriverBearing))
                                    {
                                        if (lastDriverPositionTime < 1000L) {
                                            lastDriverPositionTime = System.currentTimeMillis();
                                        }
                                        if (System.currentTimeMillis() - lastDriverPositionTime > driverStaleTimeout)
                                        {
                                            if (routeOverlay != null)
                                                routeOverlay.setPositionStale(true);
                                            StringBuilder builder = new StringBuilder();
                                            builder.append("司机位置不变超过").append(driverStaleTimeout / 1000L).append("秒!");
                                            if (driverPositionCallback == null)
                                            {
                                                builder.append("无法使用降级策略获取!!");
                                                TxLogger.warn(false, orderId, "checkDriverPostionIsUpdate " + builder.toString());
                                                builder.delete(0, builder.length());
                                            }
                                            else
                                            {
                                                LatLng driverPosition = driverPositionCallback.getDriverPosition();
                                                builder.append("使用降级策略获取位置，");
                                                if (driverPosition != null)
                                                    builder.append("位置信息：").append(driverPosition.toString());
                                                else
                                                {
                                                    builder.append("位置信息为空！！");
                                                }
                                                TxLogger.warn(false, orderId, "checkDriverPostionIsUpdate " + builder.toString());
                                                builder.delete(0, builder.length());
                                                PassengerRouteController.this.driverPosition = driverPosition;
                                                routeData.setDriverPosition(driverPosition);
                                                isPositionUpdated = true;
                                            }
                                        }
                                    }
                                    else {
                                        // A new position or bearing clears the stale look, unless
                                        // downgrade mode is active.
                                        lastDriverPosition = update.driverPosition;
                                        lastDriverBearing = update.bearing;
                                        LatLng driverPosition = update.driverPosition;
                                        if ((routeOverlay != null) && (!downgradeMode))
                                            routeOverlay.setPositionStale(false);
                                        PassengerRouteController.this.driverPosition = driverPosition;
                                        routeData.setDriverPosition(driverPosition);
                                        isPositionUpdated = true;
                                    }
                                }
                            }
                            if ((isPositionUpdated) && (routeCallback != null) && (driverPosition != null))
                            {
                                routeCallback.onDriverPositionChange(driverPosition);
                            }
                            // After too many requests without a route, switch to the locally calculated route.
                            boolean isInDowngrade = false;
                            // The retry check applies only in states 1 and 3 before any route
                            // arrived. Example with 10 retries: the tenth failed reply enters
                            // downgrade mode. It marks the driver stale, reports the error and
                            // starts the repeating local route request 1010. Later failures redraw
                            // the local route with the newest driver position, while a reply
                            // carrying a route of two or more points passes through.
                            if (((orderState == 1) || (orderState == 3)) && (!routeCalculated))
                            {
                                // With retries disabled, any active downgrade mode is ended
                                // instead.
                                if (maxRetryCount <= 0)
                                {
                                    TxLogger.warn(false, orderId, "设置的获取轨迹失败重试的次数为： " + maxRetryCount + "次，不进入降级模式！");
                                    if (downgradeMode) {
                                        resetRouteState();
                                    }
                                } else if (failedRequestCount >= maxRetryCount) {
                                	if ((update != null) && (update.routePoints != null)
                                			&& (update.routePoints.size() > 1)
                                			&& (downgradeMode)) {
                                		TxLogger.info(false, orderId, "降级模式下获取到路线信息，临时放过");
                                	} else {
                                		if (downgradeMode) {
                                			if (routeOverlay != null) {
                                				routeData.setDriverPosition(driverPosition);
                                				routeOverlay.drawRoute(routeData, false, 2, false);
                                			}
                                		} else {
                                			if (routeOverlay != null) {
                                				routeOverlay.setPositionStale(true);
                                			}
                                			if (actionHandler != null) {
                                				StringBuilder builder1 = new StringBuilder();
                                				builder1.append("连续").append(maxRetryCount).append("次没有获取到路线数据，进入路线降级模式！");
                                				TxLogger.warn(false, orderId, builder1.toString());
                                				notifyError(1002, false);
                                				actionHandler.sendEmptyMessage(1010);
                                				downgradeMode = true;
                                			}
                                		}
                                		isInDowngrade = true;
                                	}
                                }
                            }
                            // While downgrading, the rest of the reply, including timestamps and
                            // step items, is not applied.
                            if (isInDowngrade) {
                                return;
                            }
                            if ((errorCode == 0) && (update != null))
                            {
                                // A push-sourced position (source 1) without route points whose
                                // GPS time is not newer than the last fix is dropped as outdated.
                                if ((CommonUtils.isEmpty(update.routePoints)) && (positionSource == 1) && (CommonUtils.parseTime(update.gpsTime) <= lastDriverPositionTime))
                                {
                                    TxLogger.warn(false, orderId, "push 来源位置过时！丢弃");
                                    return;
                                }
                                if (!CommonUtils.isBlank(update.gpsTime)) {
                                    lastDriverTimeStr = update.gpsTime;
                                    long gpsTime = CommonUtils.parseTime(lastDriverTimeStr);
                                    // The gap is computed before lastDriverPositionTime moves, so
                                    // fixes at 5000 then 15000 give a delay of 10000. When no
                                    // previous fix exists, the gap is the whole timestamp.
                                    positionDelay = (int)(gpsTime - lastDriverPositionTime);
                                    lastDriverPositionTime = gpsTime;
                                }
                                // For regular orders, a reply for a different order state draws
                                // only the driver, zeroes the remaining values and counts as a
                                // failed request.
                                if ((orderType == 0) && (update.orderState != orderState)) {
                                    TxLogger.warn(false, orderId, "processRouteResult 订单状态不匹配！currentState:" + orderState + ",resultOrderStatus:" + update.orderState);

                                    handleDriverPositionResult(update);
                                    failedRequestCount += 1;
                                    return;
                                }

                                // Runs before the carpool check because, for carpool orders, it
                                // copies this user's order status from the reply into userInfo.
                                boolean isRouteUpdate = updateRouteOverlay(update);
                                if ((orderType == 1) && (userInfo != null) && (userInfo.getOrderStatus() != orderState))
                                {
                                    TxLogger.warn(false, orderId, "processRouteResult 拼车订单, 订单状态不匹配！currentState:" + orderState + ", userState:" + userInfo.getOrderStatus());

                                    userInfo.getOrderStatus();
                                    handleDriverPositionResult(update);

                                    driverUpdateTime = defaultTime;
                                    trafficUpdateTime = defaultTime;

                                    failedRequestCount += 1;
                                    return;
                                }
                                // A route of at least two points ends failure counting and any
                                // downgrade mode. Otherwise replies keep counting until the first
                                // route arrives.
                                if ((update.routePoints != null) && (update.routePoints.size() > 1)) {
                                    routeCalculated = true;
                                    resetRouteState();
                                }
                                else if (!routeCalculated) {
                                    failedRequestCount += 1;
                                }
                                // The order's extra info may replace the step items, the boarding
                                // point and the destination. Each change is reported with one code
                                // when the passenger had a change pending and another when not.
                                // Pending changes older than waypointChangeTimeout are reported as
                                // failed.
                                List<StepItem> waypointChanges = null;
                                try {
                                    OrderExtra orderExtraInfo = update.orderExtra;
                                    if ((orderExtraInfo != null) && (orderExtraInfo.isValid())) {
                                        waypointChanges = orderExtraInfo.getStepItems();
                                        if (!CommonUtils.isSameStepItems(trafficWarnings, waypointChanges)) {
                                            trafficWarnings.clear();
                                            if (waypointChanges != null) {
                                                trafficWarnings.addAll(waypointChanges);
                                            }
                                            if (waypointChangeStartTime != -1L)
                                            {
                                                waypointChangeStartTime = -1L;
                                                notifyError(1008, false);
                                            }
                                            else {
                                                notifyError(1016, false);
                                            }

                                            if (routeOverlay != null)
                                                routeOverlay.setStepItems(trafficWarnings);
                                        }
                                        Poi getPoi = orderExtraInfo.getStartPoi();
                                        LatLng getPoiLatLng = null;
                                        if (getPoi != null) {
                                            getPoiLatLng = getPoi.getCoordinate();
                                        }
                                        // A new start POI replaces boardingPoint on both overlays,
                                        // clears the old walk route and requests a new one after
                                        // 100 ms.
                                        if ((getPoiLatLng != null) && (!getPoiLatLng.equals(boardingPoint))) {
                                            boardingPoint = getPoiLatLng;

                                            if (boardChangeStartTime != -1L) {
                                                boardChangeStartTime = -1L;
                                                TxLogger.info(false, orderId, "变更上车点完成");
                                                notifyError(1012, false);
                                            } else {
                                                TxLogger.warn(false, orderId, "司机端修改上车点！");
                                                notifyError(1014, false);
                                            }
                                            if (routeOverlay != null) {
                                                routeOverlay.setStartPoint(getPoiLatLng);
                                                if (walkRouteEnabled) {
                                                    TxLogger.info(false, orderId, "变更上车点清除本地步行路线");
                                                    routeOverlay.removeWalkRoute();
                                                }
                                            }
                                            if (selectRouteOverlay != null) {
                                                selectRouteOverlay.setStartPoint(getPoiLatLng);
                                            }
                                            scheduleMessage(1005, 100L, null);
                                        }
                                        Poi poi = orderExtraInfo.getEndPoi();
                                        LatLng newDestination = null;
                                        if (poi != null) {
                                            newDestination = poi.getCoordinate();
                                        }
                                        // A new end POI replaces destinationPoint on both
                                        // overlays. No route recalculation is requested here.
                                        if ((newDestination != null) && (!newDestination.equals(destinationPoint))) {
                                            destinationPoint = newDestination;

                                            if (destChangeStartTime != -1L) {
                                                destChangeStartTime = -1L;
                                                TxLogger.info(false, orderId, "目的地变更完成");
                                                notifyError(1006, false);
                                            } else {
                                                TxLogger.warn(false, orderId, "司机端修改目的地");
                                                notifyError(1015, false);
                                            }
                                            if (routeOverlay != null) {
                                                routeOverlay.setEndPoint(newDestination);
                                            }
                                            if (selectRouteOverlay != null) {
                                                selectRouteOverlay.setEndPoint(newDestination);
                                            }
                                        }

                                        // Example: a waypoint change started at 0 fails on the
                                        // first reply at or after 120000 ms that still carries
                                        // valid extra info.
                                        if ((waypointChangeStartTime != -1L) &&
                                                (System.currentTimeMillis() - waypointChangeStartTime >= waypointChangeTimeout)) {
                                                waypointChangeStartTime = -1L;
                                                TxLogger.warn(false, orderId, "变更途经点失败!");
                                                notifyError(1009, false);
                                        }

                                        if ((destChangeStartTime != -1L) &&
                                                (System.currentTimeMillis() - destChangeStartTime >= waypointChangeTimeout)) {
                                                destChangeStartTime = -1L;
                                                TxLogger.warn(false, orderId, "变更目的地失败!");
                                                notifyError(1007, false);
                                        }

                                        if ((boardChangeStartTime != -1L) &&
                                                (System.currentTimeMillis() - boardChangeStartTime >= waypointChangeTimeout)) {
                                                boardChangeStartTime = -1L;
                                                TxLogger.warn(false, orderId, "变更上车点失败!");
                                                notifyError(1013, false);
                                        }

                                    }

                                }
                                catch (Throwable e)
                                {
                                    TxLogger.exception(false, orderId, "PassengerRouteController", "checkWayPointsUpdate", "", e);
                                }

                                routeData.setRemainDistance(update.remainDistance);
                                routeData.setRemainTime(update.remainTime);

                                boolean isTrafficUpdated = false;
                                boolean isNaviPathUpdated = false;
                                // Traffic is parsed only when routeData is in state 1 or 3.
                                if ((routeData.getOrderState() == 1) || (routeData.getOrderState() == 3)) {
                                    isTrafficUpdated = handleTrafficResult(update);
                                }

                                // Backup routes replace those in routeData whenever present. Their
                                // navigation time feeds the next request's time.
                                if (update.backupRoutes != null) {
                                    if (!CommonUtils.isBlank(update.naviTime)) {
                                        naviUpdateTime = update.naviTime;
                                    }
                                    routeData.setBackupRoutes(update.backupRoutes);
                                    isNaviPathUpdated = true;
                                }

                                // The select overlay is refreshed when the driver moved, when
                                // backup routes arrived or when the main route changed. The backup
                                // route list is rebuilt only in the last two cases.
                                boolean isNeedUpdateSelectRoute = (isPositionUpdated) || (isNaviPathUpdated) || (isRouteUpdate);

                                if (TxLogger.verbose) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("乘客端，请求司机路线信息结果, ");
                                    builder.append("isDriverPositionUpdate:").append(isPositionUpdated).append(", ");
                                    builder.append("isTrafficUpdate:").append(isTrafficUpdated).append(", ");
                                    builder.append("isNaviPathUpdate:").append(isNaviPathUpdated).append(", ");
                                    builder.append("isNeedUpdateSelectRoute:").append(isNeedUpdateSelectRoute).append(", ");
                                    TxLogger.debug(builder.toString(), false);
                                }

                                if (isNeedUpdateSelectRoute) {
                                    try {
                                        if (selectRouteData != null) {
                                            selectRouteData.setDriverPosition(update.driverPosition);
                                            selectRouteData.setBearing(update.bearing);
                                        }

                                        boolean isUpdateBackupRoutes = (isNaviPathUpdated) || (isRouteUpdate);
                                        if (TxLogger.verbose) {
                                            TxLogger.debug("乘客端，请求司机路线信息结果， 更新多备选：" + isUpdateBackupRoutes, false);
                                        }
                                        updateSelectRoute(routeData, isUpdateBackupRoutes);
                                    }
                                    catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }

                                // When neither the route nor the driver changed, fresh traffic
                                // only recolors the drawn route and nothing else is redrawn.
                                if ((!isRouteUpdate) && (!isPositionUpdated))
                                {
                                    if (isTrafficUpdated) {
                                        TxLogger.info(false, orderId, "更新路况");
                                        routeOverlay.updateTraffic(routeData.getTrafficSegments());
                                    }
                                    return;
                                }
                                routeData.setBearing(update.bearing);

                                // In the waiting state (2), the route points are cleared so only
                                // the driver and the endpoints are drawn.
                                if (routeData.getOrderState() == 2) {
                                    TxLogger.info(false, orderId, "等客状态，清空路线！");
                                    routeData.clearRoute();
                                }
                                // A remaining distance below 50 is passed to drawRoutes as the
                                // arrived flag.
                                boolean hasArrived = update.remainDistance < 50;

                                drawRoutes(routeData, isRouteUpdate, hasArrived);

                                // The first route update after fast polling restores the
                                // configured interval, or 10000 ms when none is set.
                                if ((forceRefresh) && (isRouteUpdate)) {
                                    int configuredInterval = (overlayOptions == null ? 0 : overlayOptions.getIntervalRefreshDriverPosition());
                                    refreshDelay = (configuredInterval > 0 ? configuredInterval : defaultDriverRefreshInterval);

                                    forceRefresh = false;
                                }

                                if ((update.routePoints != null) && (update.routePoints.size() > 0)) {
                                    routeData.setTollCost(update.tollCost);
                                    routeData.setTrafficLightCount(update.trafficLightCount);
                                }

                                // Route status is reported only when points exist, with the
                                // reply's remaining distance and time.
                                if (routeCallback != null)
                                    try {
                                        if ((routeData.getPoints() != null) && (routeData.getPoints().size() > 0)) {
                                            routeCallback.onRouteStatusChange(orderState, 0.0F, 0L, update.remainDistance, update.remainTime);
                                        }
                                    }
                                    catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                // The car's info window is shown only when both remaining distance
                                // and time are non-zero.
                                if ((routeOverlay != null) && (routeOverlay.getCarOverlay() != null) && (update.remainDistance != 0) && (update.remainTime != 0)) {
                                    routeOverlay.getCarOverlay().showInfoWindow();
                                }
                            }
                            else
                            {
                                String errorMessage = "请求路线信息，result 为空！";
                                if (errorCode != 0) {
                                    errorMessage = "请求路线信息失败！错误码：" + errorCode;

                                    // Code 2001 also counts as a failed request toward downgrade
                                    // mode.
                                    if (errorCode == 2001) {
                                        failedRequestCount += 1;

                                        errorMessage = "请求路线信息失败！订单不存在！";
                                    }
                                }
                                TxLogger.warn(false, orderId, errorMessage);
                            }
                            // Reached after a full successful update and after failures. The
                            // reply's code is forwarded unchanged, so a success passes 0 to the
                            // callback.
                            dispatchError(errorCode, errorDetail, false);
                        }
                        catch (Throwable e)
                        {
                            TxLogger.exception(false, orderId, "PassengerRouteController", "processRouteResult", "", e);
                        }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Runs on PassengerActionThread. Every scheduleMessage call lands here, so network requests
     * never run on the caller's thread.
     */
    final class ActionHandler extends Handler
    {
        ActionHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what)
            {
            // The polling loop. In state 5 with a callback position, it draws only the driver and
            // reschedules without a network request. Otherwise it requests the track and
            // reschedules while the state is below 4, so states 4 and above end the loop until
            // scheduleRefresh restarts it.
            case 1001:
                try {
                    if (orderState == 5) {
                        LatLng driverPosition = getDriverPosition();
                        if (driverPosition != null)
                        {
                            TxLogger.warn(false, orderId, "乘客端处于离线状态， 通过回调获取司机位置！ " + driverPosition.toString());

                            routeData.clearRoute();
                            routeData.setDriverPosition(driverPosition);
                            if (routeOverlay != null) {
                                drawRoutes(routeData, false, false);
                            }
                            scheduleMessage(1001, refreshDelay, null);
                            break;
                        }
                    }
                    requestRouteTrack();
                    if (orderState < 4)
                    	scheduleMessage(1001, refreshDelay, null);
                }
                catch (Throwable e) {
                    TxLogger.exception(false, orderId, "PassengerRouteController", "refreshRouteInfo", "", e);
                }
                break;
            // Downgrade mode's local route request goes from the driver to the boarding point in
            // state 1, or to the destination in state 3. It repeats every downgradeDelay ms until
            // resetRouteState removes it.
            case 1010:
            	if (orderState == 1) {
            		routeUploader.requestRoute(driverPosition, boardingPoint, true);
            	}
            	if (orderState == 3) {
            		routeUploader.requestRoute(driverPosition, destinationPoint, true);
            	}
            	if (actionHandler != null) {
            		actionHandler.sendEmptyMessageDelayed(1010, downgradeDelay);
            	}
            	break;
            case 1003: {
				uploadWayPoints();
				break;
			}
			// Requests a walk route from the passenger's fix to the boarding point. The reply
			// arrives as result message 2001.
			case 1005: {
				TxLogger.info(false, orderId, "calculateWalkRoute, passengerPosition==>" + passengerLocation);
				if (routeUploader != null) {
					routeUploader.requestRoute(passengerLocation, boardingPoint, false);
				}
				break;
        	}
			// Uploads the location carried in msg.obj. It is skipped with a warning when no order
			// ID or location is available.
			case 1006: {
        		AMapLocation location = (AMapLocation) msg.obj;
				StringBuilder sb = new StringBuilder();
				sb.append("上传用户位置， ");
				if (TextUtils.isEmpty(orderId))
					TxLogger.warn(false, "", sb.append("orderID为空！！").toString());
				else if (location == null)
					TxLogger.warn(false, orderId, sb.append("没有获取到位置").toString());
				else if (routeUploader != null) {
					routeUploader.uploadPassengerPosition(orderId, location);
				}
				break;
        	}
			// Asks for candidate routes between the boarding point and the destination. The reply
			// arrives as result message 2002.
			case 1007: {
				if (routeUploader != null) {
					RouteRequest desRouteRequest = new RouteRequest(boardingPoint, destinationPoint);
					desRouteRequest.setOrderId(orderId);
					routeUploader.calcRouteForSelect(desRouteRequest);
				}
				break;
        	}
			// Uploads the selected route ID for the current state. The reply arrives as result
			// message 2003 or 2004.
			case 1009: {
				String eid = (String) msg.obj;
				if (routeUploader != null) {
					StringBuilder sb = new StringBuilder();
					sb.append("上传选中路线");
					sb.append(", routeId:").append(eid);
					RouteSelectMessage message = new RouteSelectMessage();
					message.setOrderId(orderId);
					message.setRouteId(eid);
					sb.append(", orderState:").append(orderState);
					TxLogger.info(false, orderId, sb.toString());
					message.setOrderState(orderState);
					routeUploader.uploadSelectedRoute(message);
				}
				break;
			}
			// Sends a push naming the selected route, with a fresh random UUID and the passenger's
			// location. After an upload success the ID is the empty string passed by
			// processUploadRouteResult.
			case 1008: {
				String routeId = (String) msg.obj;
				if (routeUploader != null) {
					String path = SelectPathBuilder.buildSelectPath(routeId, UUID.randomUUID().toString(), 0, 0,
							"select route", passengerLocation);
					TxLogger.info(false, orderId, "uploadPushMessage 推送选中路线：" + routeId);
					routeUploader.sendPushMessage(path);
				}
				break;
			}
			default:
				break;
			}
		}
	}

    /**
     * Catches any Throwable escaping the looper and prints it instead of letting it propagate. The
     * message loop ends in that case.
     */
    final class ResultThread extends HandlerThread {
        ResultThread(String name) {
            super(name);
        }

        @Override
        public final void run() {
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    final class ActionThread
            extends HandlerThread
    {
        ActionThread(String name)
        {
            super(name);
        }

        /**
         * Starts the logger and DriverInit on this thread before any queued message is handled.
         */
        @Override
        protected final void onLooperPrepared()
        {
            try {
                super.onLooperPrepared();
                TxLogger.start(context, false);
                DriverInit.init(context, false);
                TxLogger.info(false, "", "乘客端初始化");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void run() {
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses one SCTXInfoWindow, refreshed with routeData's distance and its estimated time
     * divided by 60 and truncated; for example, 150 becomes 2.
     */
    final class InfoWindowAdapter implements AMap.ImageInfoWindowAdapter
    {
        private InfoWindowAdapter()
        {
        }

        @Override
        public final View getInfoWindow(Marker marker)
        {
            if (infoWindow == null)
            {
                infoWindow = new SCTXInfoWindow(context);
            }
            if (routeData != null) {
                infoWindow.updateInfo(routeData.getDistance(), (long)(routeData.getEstimatedTime() / 60.0D), 0.0F);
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
    }

    /**
     * Records the focused route as switchRouteId, so later select updates keep focusing it, and
     * forwards the route to the select callback.
     */
    final class FocusListener implements RouteFocusListener {
        private FocusListener() {
        }

        @Override
        public final void onRouteFocus(BackupRoute route) {
            if (route != null) {
                switchRouteId = route.getRouteId();
                if (selectCallback != null)
                    selectCallback.onFocusRoute(route);
            }
        }
    }

    /**
     * Used when a reply belongs to another order state. It draws only the driver over an empty
     * route and zeroes the update's remaining distance and time. When a route callback exists, it
     * reports code 2003 and the reply's driver position.
     */
    private void handleDriverPositionResult(DriverRouteUpdate driverRouteUpdate)
    {
        routeData.setPoints(new ArrayList<LatLng>());
        routeData.setDriverPosition(driverPosition);
        routeData.setOrderState(orderState);
        if (routeOverlay != null)
        {
            if (routeCalculated) {
            	routeOverlay.removeRoute();
            }
            routeOverlay.drawRoute(routeData, false, 2, false);
        }
        driverRouteUpdate.remainDistance = 0;
        driverRouteUpdate.remainTime = 0;
        if (routeCallback != null) {
        	notifyError(2003, false);
            if (driverRouteUpdate.driverPosition != null)
                routeCallback.onDriverPositionChange(driverRouteUpdate.driverPosition);
        }
    }

    /**
     * Returns true only when the traffic string parses into at least one segment. Its time is
     * stored even if parsing yields nothing, and parse failures are logged and return false.
     */
    private boolean handleTrafficResult(DriverRouteUpdate update)
    {
        boolean isTrafficUpdated = false;
        try {
            if (!CommonUtils.isBlank(update.trafficInfo)) {
                if (!CommonUtils.isBlank(update.trafficTime)) {
                    trafficUpdateTime = update.trafficTime;
                }
                List<RouteSegment> segments = CommonUtils.parseTrafficSegments(update.trafficInfo);
                if (segments.size() > 0) {
                    routeData.setTrafficSegments(segments);
                    isTrafficUpdated = true;
                }
            }
        } catch (Throwable e) {
            TxLogger.exception(false, orderId, "PassengerRouteController", "handleTrafficResultAndUpdateRoute", "解析路况数据 发生异常", e);
        }
        return isTrafficUpdated;
    }

    /**
     * Does nothing unless a local drive route was drawn. Otherwise it reports the end of
     * downgrading, removes the local route and restores the overlay's previous route.
     */
    private void stopRouteDowngrade()
    {
        if (routeDowngraded)
        {
            TxLogger.warn(false, orderId, "结束路线降级。");
            notifyError(1003, false);
            routeDowngraded = false;
            if (routeOverlay != null)
            {
                routeOverlay.removeRoute();
                routeOverlay.restoreRoute();
            }
        }
    }

    public final void setDriverPositionCallback(PassengerRouteManager.DriverPositionCallback callback)
    {
        driverPositionCallback = callback;
    }

    public final long getLastPositionTime()
    {
        return lastDriverPositionTime;
    }

    /**
     * Enabling starts location tracking in states 1 and 2 so walk routes can be requested.
     * Disabling removes the drawn walk route; queued requests still run.
     */
    public final void setWalkNavEnabled(boolean enable)
    {
        walkRouteEnabled = enable;
        if (enable)
        {
            if ((orderState > 0) && (orderState <= 2)) {
                startLocationRequest();
            }
        }
        else if (routeOverlay != null)
            routeOverlay.removeWalkRoute();
    }

    /**
     * Values below the 3000 ms floor are raised to it, so 1000 becomes 3000. The value is also
     * written back to the options, where forceRefresh's later reset reads it.
     */
    public final void setDriverRefreshInterval(int interval)
    {
        refreshDelay = Math.max(minDriverRefreshInterval, interval);
        if (overlayOptions != null)
            overlayOptions.intervalForRefreshDriverPosition(refreshDelay);
    }

    public final void setRouteMargin(int left, int top, int right, int bottom)
    {
        if (routeOverlay != null)
            routeOverlay.setMargin(left, top, right, bottom);
    }

    public final void setRouteWidth(int width)
    {
        if (routeOverlay != null)
            routeOverlay.setRouteWidth(width);
    }

    public final void setSelectRouteWidth(int width)
    {
        if (routeOverlay != null)
            routeOverlay.setRouteWidth(width);
    }

    public final void setAutoZoomToSpan(boolean enable)
    {
        if (overlayOptions != null) {
            overlayOptions.setAutoZoomToSpanEnable(enable);
        }
        if (routeOverlay != null)
            routeOverlay.setAutoZoomToSpanEnable(enable);
    }

    public final void setForceZoomToSpan(boolean enable)
    {
        if (overlayOptions != null) {
            overlayOptions.forceZoomToSpanWhenRouteUpdate(enable);
        }
        if (routeOverlay != null)
            routeOverlay.setForceZoomToSpan(enable);
    }

    /**
     * Disabling also drops a location upload that is queued but not yet sent.
     */
    public final void setUserLocationUpload(boolean enable)
    {
        if (overlayOptions != null) {
            overlayOptions.setUserLocationUploadEnable(enable);
        }
        if (!enable) {
            if (actionHandler != null)
                actionHandler.removeMessages(1006);
        }
    }

    public final void setDrawPassedTrace(boolean isDraw)
    {
        try
        {
            if (routeOverlay != null) {
                routeOverlay.setDrawPassedTrace(isDraw);
            }
            if (overlayOptions != null) {
                overlayOptions.drawPassedTrace(isDraw);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stale marker, stops the repeating local route request, zeroes the failure count
     * and leaves downgrade mode. Any local route is replaced by the restored server route.
     */
    private void resetRouteState() {
        if (routeOverlay != null)
            routeOverlay.setPositionStale(false);
        if (actionHandler != null) {
            actionHandler.removeMessages(1010);
        }
        failedRequestCount = 0;
        downgradeMode = false;
        stopRouteDowngrade();
    }

    /**
     * Acts only in state 3. Without backup routes, it builds one synthetic selected route from the
     * main route, labelled with its label or the default. The matching route gets the current
     * distance and time. With isUpdate, points, passed trace and routes are copied and the first
     * route's ID becomes selectedRouteId. The overlay is then redrawn and, while selecting, the
     * callback receives the routes.
     */
    private void updateSelectRoute(RouteCalculator selectRoute, boolean isUpdate)
    {
        if ((orderState == 3) && (selectRoute != null)) {
            List<BackupRoute> selectRoutes = selectRoute.getBackupRoutes();
            if ((selectRoute.getPoints() != null) && (selectRoute.getPoints().size() != 0) && ((selectRoutes == null) || (selectRoutes.size() == 0))) {
                selectRoutes = new ArrayList<>();
                BackupRoute r = new BackupRoute();
                r.setRouteId("select_route_only_one_000001");
                r.setSelected(true);
                r.setPoints(selectRoute.getPoints());
                r.setTrafficSegments(selectRoute.getTrafficSegments());
                r.setDistance(selectRoute.getDistance());
                r.setEstimatedTime(selectRoute.getEstimatedTime());
                r.setTollCost(selectRoute.getTollCost());
                r.setTrafficLightCount(selectRoute.getTrafficLightCount());
                String routeName = selectRoute.getLabel();
                if (TextUtils.isEmpty(routeName))
                    routeName = "当前路线";
                r.setLabel(routeName);
                selectRoutes.add(r);
            }

            if (selectRouteData != null) {
                if (selectRoutes != null)
                {
                    for (BackupRoute r2 : selectRoutes) {
                        // Matching compares backup route IDs with the main route's ID converted to
                        // a string.
                        if ((r2 != null) && (!CommonUtils.isBlank(r2.getRouteId())) && (r2.getRouteId().equals(String.valueOf(selectRoute.getRouteId())))) {
                            r2.setDistance(selectRoute.getDistance());
                            r2.setEstimatedTime(selectRoute.getEstimatedTime());
                        }
                    }
                }
                if (isUpdate)
                {
                    selectRouteData.setPoints(selectRoute.getPoints());
                    selectRouteData.setPassedTrace(selectRoute.getPassedTrace());
                    if ((selectRoutes != null) && (selectRoutes.size() > 0)) {
                        selectRouteData.setBackupRoutes(selectRoutes);
                    }
                }
            }
            if (selectRouteOverlay != null)
            {
                // A focus chosen by the user survives updates; the synthetic ID means no explicit
                // focus.
                if (!"select_route_only_one_000001".equals(switchRouteId))
                {
                    selectRouteOverlay.focusRoute(switchRouteId);
                }
                selectRouteOverlay.setSelectRouteMode(false);
            }
            boolean shouldZoomToSpan = false;
            if ((isUpdate) &&
                    (selectRoutes != null) &&
                    (selectRoutes.size() > 0)) {
                BackupRoute firstRoute = selectRoutes.get(0);
                if (firstRoute != null)
                {
                    selectedRouteId = firstRoute.getRouteId();
                    TxLogger.info(false, orderId, "路线更新：routeId：" + selectedRouteId);
                }
            }

            if (selectRouteOverlay != null)
            {
                selectRouteOverlay.drawRoute(selectRouteData, isUpdate, 2, shouldZoomToSpan);
            }
            lastRouteUpdateTime = System.currentTimeMillis();
            if ((selectState == 1) && (selectCallback != null) && (selectRouteData != null) && (isUpdate)) {
                selectCallback.onSelectRoute(CommonUtils.toNaviPathInfos(selectRouteData.getBackupRoutes()));
            }
        }
    }

    public final void setRouteTrackTime(long time) {
        routeTrackTimeOverride = time;
    }

    /**
     * Prefers the explicit override. Otherwise it reads the start time stored for this order,
     * defaulting to routeData's start time, and uses routeData's time again when the stored value
     * is not positive. Example: override 0 and nothing stored gives routeData.getStartTime().
     */
    private long getRouteTrackTime() {
        long time;
        if (routeTrackTimeOverride > 0L) {
            time = routeTrackTimeOverride;
        } else {
            time = Long.parseLong(String.valueOf(PrefsStore.get(context, "amap_sctx_config", orderId, Long.valueOf(routeData.getStartTime()))));
            if (time <= 0L) {
                time = routeData.getStartTime();
            }
        }
        return time;
    }

    public final int getOrderState()
    {
        return orderState;
    }

    public final LatLng getBoardingPoint()
    {
        return boardingPoint;
    }

    public final LatLng getDestinationPoint()
    {
        return destinationPoint;
    }

    /**
     * Negative counts become 0, which disables downgrade mode.
     */
    public final void setRetryCount(int retryCount)
    {
        maxRetryCount = Math.max(0, retryCount);
    }

    /**
     * Takes seconds, with a floor of 30000 ms; for example, 10 gives 30000 and 200 gives 200000.
     * The multiplication is done in int before clamping.
     */
    public final void setDriverStaleTimeout(int timeoutSeconds)
    {
        driverStaleTimeout = Math.max(30000, timeoutSeconds * 1000);
    }

    /**
     * Takes seconds, with a floor of 10000 ms; for example, 5 gives 10000.
     */
    public final void setDowngradeDelay(int delaySeconds)
    {
        downgradeDelay = Math.max(10000, delaySeconds * 1000);
    }

    /**
     * Removes any queued message with the same ID before posting, so at most one of each ID waits
     * on the action thread. After destroy the handler is null and nothing is sent.
     */
    private void scheduleMessage(int messageId, long delay, Object object)
    {
        if (actionHandler != null)
        {
            actionHandler.removeMessages(messageId);
            Message msg = actionHandler.obtainMessage();
            msg.what = messageId;
            msg.obj = object;

            actionHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Compares the requested waypoints with the held ones. A change, or clearing them with a null
     * list, is sent as via points and starts the waypoint timer. A held start or end point that
     * differs from the current one starts its own timer, and both endpoints are sent together.
     * Every upload then forces fast polling so the driver's confirmation is seen soon.
     */
    private synchronized void uploadWayPoints() {
        try {
            if ((routeUploader != null) && (!TextUtils.isEmpty(orderId)) && (wayPointHolder != null)) {
                boolean isPlanRoute;
                boolean isPointChanged = false;
                RouteTrackInfo trackInfo = new RouteTrackInfo();
                List<LatLng> points = wayPointHolder.getWayPoints();
                isPlanRoute = false;
                if (waypointList == null)
                {
                    if (points.size() > 0)
                    {
                        points.clear();
                        isPlanRoute = true;
                    }
                }
                else if (!CommonUtils.isSamePoints(points, waypointList))
                {
                    wayPointHolder.setWayPoints(waypointList);
                    isPlanRoute = true;
                }
                if (isPlanRoute)
                {
                    notifyError(1004, false);
                    trackInfo.viaPoints = wayPointHolder.getWayPoints();
                    waypointChangeStartTime = System.currentTimeMillis();
                }

                LatLng onPoint = wayPointHolder.getStartPoint();
                LatLng offPoint = null;
                // A missing requested point falls back to the current one, so only real changes
                // are reported.
                if (onPoint == null) {
                    onPoint = boardingPoint;
                }
                else if (!onPoint.equals(boardingPoint))
                {
                    boardChangeStartTime = System.currentTimeMillis();
                    notifyError(1011, false);
                    isPointChanged = true;
                }

                offPoint = wayPointHolder.getEndPoint();
                if (offPoint == null) {
                    offPoint = destinationPoint;
                }
                else if (!offPoint.equals(destinationPoint))
                {
                    destChangeStartTime = System.currentTimeMillis();
                    notifyError(1005, false);
                    isPointChanged = true;
                }

                if (isPointChanged) {
                    List<LatLng> startEnd = new ArrayList<>();
                    startEnd.add(onPoint);
                    startEnd.add(offPoint);
                    trackInfo.startEnd = startEnd;
                }
                trackInfo.orderId = orderId;
                trackInfo.source = 0;
                RouteTrackParams params = new RouteTrackParams(trackInfo);

                routeUploader.uploadWayPoints(params);

                refreshDelay = minDriverRefreshInterval;
                forceRefresh = true;
                scheduleRefresh();
            }
        } catch (Throwable e) {
            TxLogger.exception(false, orderId, "PassengerRouteController", "uploadWayPoints", "", e);
        }
    }

    private void notifyError(int errorCode, boolean isSelectRoute) {
        dispatchError(errorCode, SCTXConfig.getErrorDetail(errorCode), isSelectRoute);
    }

    /**
     * isSelectRoute chooses the select callback instead of the route callback. Exceptions thrown
     * by either callback are logged and swallowed.
     */
    private void dispatchError(int errorCode, String errorDetail, boolean isSelectRoute) {
        try {
            if (isSelectRoute) {
                if (selectCallback != null) {
                    selectCallback.onError(errorCode, errorDetail);
                }
            } else if (routeCallback != null)
                routeCallback.onError(errorCode, errorDetail);
        }
        catch (Throwable e)
        {
            TxLogger.exception(false, orderId, "PassengerRouteController", "onError2", "", e);
        }
    }

    /**
     * Applies candidate routes from a select-route calculation. They are drawn in select mode in
     * state 1 with no driver marker and passed to the select callback. A non-empty result resets
     * the 6000 ms refresh throttle, and a code other than 0 or 10000 is reported to the select
     * callback as 3002.
     */
    final void processSelectResult(Bundle resultBundle) {
        if (resultBundle != null)
        {
            resultBundle.setClassLoader(SelectRouteData.class.getClassLoader());
            SelectResultParcel selectResultParcel = (SelectResultParcel)resultBundle.getParcelable("p_result");

            SelectRouteData selectRouteData = selectResultParcel.data;
            int selectErrorCode = selectResultParcel.errorCode;

            if ((selectRouteData != null) && (selectRouteData.routes != null)) {
                if (this.selectRouteData != null) {
                    this.selectRouteData.setOrderState(1);
                    this.selectRouteData.setBackupRoutes(selectRouteData.routes);
                    this.selectRouteData.setDriverPosition((LatLng) null);
                }
                if (selectRouteOverlay != null) {
                    selectRouteOverlay.setSelectRouteMode(true);
                    selectRouteOverlay.drawSelectRoutes(this.selectRouteData, true, 2, false, true);
                }
                List<NaviPathInfo> result = CommonUtils.toNaviPathInfos(selectRouteData.routes);
                if (selectCallback != null) {
                    try {
                        this.selectCallback.onSelectRoute(result);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if ((result != null) && (result.size() > 0)) {
                    lastRouteUpdateTime = System.currentTimeMillis();
                }
                if ((selectErrorCode != 0) && (selectErrorCode != 10000) &&
                        (selectCallback != null)) {
                        TxLogger.exception(false, orderId, "PassengerRouteController", "processSelectResult", "乘客端，行前算路失败！errorCode:" + 3002, null);
                        notifyError(3002, true);
                }
            }
        }
    }

    /**
     * Level 2 and positionDelay are passed along, so the car animation spans the gap between the
     * last two driver fixes.
     */
    private synchronized void drawRoutes(RouteCalculator routeData, boolean needUpdateRoutes, boolean isRoutesOnNavi)
    {
        if (TxLogger.verbose) {
            TxLogger.debug("drawRoutes, isRouteUpdate:" + needUpdateRoutes + ", hasArrived:" + isRoutesOnNavi, false);
        }
        if (routeOverlay != null) {
            int mapLevel = 2;
            routeOverlay.drawRouteSmoothly(routeData, needUpdateRoutes, mapLevel, isRoutesOnNavi, false, positionDelay, true);
        }
    }

    /**
     * Applies a reply's main route when it has at least two points and its route time is not older
     * than the user's change time; carpool orders skip that check. Example: route time 200 with
     * user time 300 keeps the old route. Carpool orders cut out this rider's part and mark other
     * riders' stops. Returns whether the main route changed; backup routes only set routeUpdated.
     */
    private boolean updateRouteOverlay(DriverRouteUpdate update)
    {
        boolean isRouteUpdate;

        if (orderType == 0)
            routeData.setOrderState(update.orderState);
        boolean isMainRouteUpdate = (update.routePoints != null) && (update.routePoints.size() > 1);
        if (isMainRouteUpdate)
        {
            if (!CommonUtils.isBlank(update.routeTime)) {
                driverUpdateTime = update.routeTime;
            }
            String userUpdateTime = defaultTime;
            if (!CommonUtils.isBlank(update.userTime)) {
                userUpdateTime = update.userTime;
            }
            double driverUpdateTime = Double.parseDouble(this.driverUpdateTime);
            double userTime = Double.parseDouble(userUpdateTime);
            if ((orderType != 1) && !(driverUpdateTime >= userTime))
            {
                TxLogger.info(false, orderId, "updateOverlayWhenRouteIsReturn 不需要更新路线！！！");
                isRouteUpdate = false;
            } else
            {
                TxLogger.info(false, orderId, "updateOverlayWhenRouteIsReturn 路线更新");
                routeUpdated = true;
                if (orderType == 1) {
                    List<UserInfo> orderStatusList = update.userInfos;
                    if ((orderStatusList != null) && (orderStatusList.size() > 0))
                    {
                        boolean isUserFound = false;
                        if (trafficWarnings == null) {
                            trafficWarnings = new ArrayList<>();
                        }
                        for (UserInfo userStatus : orderStatusList)
                        {
                            // The rider's indices and status come from the reply, and getUserRoute
                            // trims the shared route to this rider's part.
                            if (userStatus.getUserId().equals(userInfo.getUserId()))
                            {
                                userInfo.setStartWayPointIndex(userStatus.getStartWayPointIndex());
                                userInfo.setEndWayPointIndex(userStatus.getEndWayPointIndex());
                                userInfo.setOrderStatus(userStatus.getOrderStatus());

                                routeData.setOrderState(userStatus.getOrderStatus());

                                List<LatLng> validRoutes = CommonUtils.getUserRoute(update.routePoints, userInfo, orderState);
                                if (validRoutes != null)
                                {
                                    routeData.setPoints(validRoutes);
                                }
                                isUserFound = true;
                                break;
                            }
                        }
                        trafficWarnings.clear();
                        List<LatLng> routeWaypoints = update.routePoints;

                        for (UserInfo otherUser : orderStatusList) {
                            if (otherUser.getUserId().equals(userInfo.getUserId())) {
                                continue;
                            }
                            int endIndex;
                            // Other riders' stops count only before this rider's pickup index in
                            // state 1, or drop-off index otherwise. With an end index of 10, a
                            // stop at 4 is marked and one at 0 or 12 is not.
                            if (orderState == 1) {
                                endIndex = userInfo.getStartWayPointIndex();
                            }
                            else endIndex = userInfo.getEndWayPointIndex();

                            int otherStartIndex = otherUser.getStartWayPointIndex();
                            if ((otherStartIndex > 0) && (otherStartIndex < endIndex)) {
                                StepItem currentWaypointStep = new StepItem(0, otherUser.getUserId(), routeWaypoints.get(otherStartIndex), otherStartIndex);

                                currentWaypointStep.setState(1);
                                trafficWarnings.add(currentWaypointStep);
                            }
                            int otherEndIndex = otherUser.getEndWayPointIndex();
                            if ((otherEndIndex > 0) && (otherEndIndex < endIndex)) {
                                StepItem destinationStep = new StepItem(1, otherUser.getUserId(), routeWaypoints.get(otherEndIndex), otherEndIndex);

                                destinationStep.setState(1);
                                trafficWarnings.add(destinationStep);
                            }

                        }

                        // If the reply does not list this rider, the route is removed and cleared
                        // instead of showing someone else's path.
                        if (!isUserFound) {
                            if (routeOverlay != null) {
                                routeOverlay.removeRoute();
                            }
                            routeData.clearRoute();
                        }
                        else if (routeOverlay != null) {
                            routeOverlay.setStepItems(trafficWarnings);
                        }
                    }
                }
                else if (update.orderState <= 0) {
                    routeData.setPassedTrace(null);
                    // Before boarding, a reply state of 0 or less with no destination gives an
                    // empty route. Otherwise the points apply, and in state 3 the driven trace is
                    // attached.
                    if ((orderState != 3) && (destinationPoint == null))
                    {
                        routeData.setPoints(new ArrayList<LatLng>());
                    } else {
                        routeData.setPoints(update.routePoints);
                        if ((orderState == 3) && (update.passedPoints != null) && (update.passedPoints.size() > 0))
                        {
                            routeData.setPassedTrace(update.passedPoints);
                        }
                    }
                } else {
                    routeData.setPoints(update.routePoints);
                    if (!CommonUtils.isBlank(update.routeTimestamp))
                    {
                        routeData.setRouteTimestamp(Long.parseLong(update.routeTimestamp));
                    }
                    routeData.setPassedTrace(null);
                    if ((orderState == 3) && (update.passedPoints != null) && (update.passedPoints.size() > 0))
                    {
                        routeData.setPassedTrace(update.passedPoints);
                    }
                }
                isRouteUpdate = true;
            }
        }
        else {
            if (TxLogger.verbose) {
                TxLogger.debug("updateOverlayWhenRouteIsReturn 主路线没有更新！！！", false);
            }
            isRouteUpdate = false;
        }
        if ((update.backupRoutes != null) && (update.backupRoutes.size() > 0)) {
            TxLogger.info(false, orderId, "updateOverlayWhenRouteIsReturn 备选路线更新");
            routeUpdated = true;
        }
        return isRouteUpdate;
    }

    /**
     * Codes 0 and 10000 count as success, reported as 3003; anything else is reported as 3004.
     * Before boarding (states up to 2), the first success also queues the push 1008, and
     * upPushSent blocks repeats until selectRoute clears it.
     */
    private void processUploadRouteResult(int resultCode, String detail)
    {
        if (TxLogger.verbose) {
            TxLogger.debug("processUploadRouteToDriverResult, errorCode：" + resultCode + ", message:" + detail, false);
        }
        boolean isUploadSuccess = (resultCode == 0) || (resultCode == 10000);
        if (!isUploadSuccess)
        {
            TxLogger.warn(false, this.orderId, "乘客端，推送选择路线到司机端失败！错误码：" + resultCode);
        }
        else
        {
            TxLogger.info(false, this.orderId, "乘客端，推送选择路线到司机端成功");
        }
        int errorCode = isUploadSuccess ? 3003 : 3004;
        if ((this.orderState <= 2) && (isUploadSuccess) && (!this.upPushSent)) {
            this.upPushSent = true;
            TxLogger.info(false, this.orderId, "乘客端，行前，上传路线给司机端，成功后，发送push消息，通知司机端更新路线");
            scheduleMessage(1008, 0L, "");
        }
        notifyError(errorCode, true);
    }

    /**
     * sameMap is true only when the main overlay exists and both maps are equal, so select mode
     * can switch selection on the main overlay.
     */
    public final void setSelectMap(AMap aMap)
    {
        selectMap = aMap;
        AMap selectRouteMap = selectMap;
        sameMap = false;
        if ((routeOverlay != null)
        		&& (selectRouteMap != null)
        		&& (map.equals(selectRouteMap))) {
        	sameMap = true;
        }

        if (sameMap) {
            TxLogger.info(false, orderId, "与选路页面使用同一个map");
        } else
            TxLogger.info(false, orderId, "与选路页面使用不同的map");
    }

    private void changeSelectStatus(boolean isSelectEnable)
    {
        if ((sameMap) && (routeOverlay != null)) {
            if (TxLogger.verbose) {
                TxLogger.debug("changeSelectRouteStatus, isSelectEnable:" + isSelectEnable, false);
            }
            if (isSelectEnable)
            {
                routeOverlay.enableSelect();
            }
            else
            {
                routeOverlay.disableSelect();
            }
        }
    }

    public final void setSelectCallback(PassengerSelectRouteManager.PassengerRouteSelectCallback callback) {
        selectCallback = callback;
    }

    /**
     * Ignored while already selecting. It zeroes lastRouteUpdateTime so the first refresh is not
     * throttled and clones fresh options with the stored margins. On the select map it creates the
     * select overlay only once. Without a select map no overlay is built, but the refresh still
     * runs.
     */
    public final void startPassengerSelectRoute() {
        if (selectState == 1) return;
        TxLogger.info(false, orderId, "startPassengerSelectRoute 开始选路");
        selectState = 1;
        changeSelectStatus(true);
        lastRouteUpdateTime = 0L;
        AMap aMap = selectMap;
        if (aMap != null) {
            if (overlayOptions != null)
            {
                if (selectOptions != null)
                {
                    selectOptions.recycle();
                    selectOptions = null;
                }
                if (selectOptions == null)
                {
                    selectOptions = overlayOptions.clone();
                    selectOptions.margin(marginLeft, marginTop, marginRight, marginBottom);
                }

            }
            if (selectRouteOverlay == null)
            {
                selectRouteOverlay = new RouteCameraController(context, selectMap, selectOptions, boardingPoint, destinationPoint, focusListener, false, false, true);

                selectRouteOverlay.initSelectRoute();
            }
        }
        refreshSelectRoute();
    }

    /**
     * Refuses to run within 6000 ms of the last update and reports 3011; for example, a call 4000
     * ms after an update is rejected. States 0 to 2 request a new calculation. State 3 polls the
     * driver again and redraws the known backup routes at once. Other states only log.
     */
    public final void refreshSelectRoute()
    {
        if (System.currentTimeMillis() - lastRouteUpdateTime < 6000L)
        {
            TxLogger.warn(false, orderId, "refreshSelectRoute 刷新路线过于频繁!不执行刷新。");
            if (selectCallback != null) {
                notifyError(3011, true);
            }
            return;
        }
        int orderStatus = orderState;
        if ((orderStatus >= 0) && (orderStatus <= 2)) {
            TxLogger.info(false, orderId, "乘客端，刷新路线，行前，请求算路");
            scheduleMessage(1007, 0L, Integer.valueOf(orderStatus));
        } else if (orderStatus == 3) {
            TxLogger.info(false, orderId, "乘客端，刷新路线，行中，拉取司机端路线");
            scheduleRefresh();
            if ((selectRouteData != null) && (selectRouteData.getBackupRoutes() != null))
            {
                List<NaviPathInfo> paths = CommonUtils.toNaviPathInfos(selectRouteData.getBackupRoutes());
                try {
                    if (selectCallback != null)
                    {
                        selectCallback.onSelectRoute(paths);
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                if (selectRouteOverlay != null) {
                    selectRouteOverlay.setSelectRouteMode(false);
                    selectRouteOverlay.setEndPoint(destinationPoint);
                    boolean shouldZoomToSpan = true;
                    selectRouteOverlay.drawRoute(selectRouteData, shouldZoomToSpan, 2, false);
                    lastRouteUpdateTime = System.currentTimeMillis();
                }
            }
        } else {
            TxLogger.warn(false, orderId, "乘客端，刷新路线，订单状态为：" + orderStatus + ", 不执行操作");
        }
    }

    /**
     * Needs active selection and a non-empty ID. In state 3 it rejects the already selected route,
     * or a single candidate, with 3007 and then sends a push (1008). In states 1 and 2 it ignores
     * the same route and uploads the choice (1009), re-arming the push.
     */
    public final void selectRoute(String routeId)
    {
        if ((selectState != 1) || (TextUtils.isEmpty(routeId))) {
            return;
        }

        boolean hasNoMultipleSelectRoutes = false;
        if (orderState == 3) {
            hasNoMultipleSelectRoutes = TextUtils.equals(selectedRouteId, routeId);

            if ((selectRouteData != null) && ((selectRouteData.getBackupRoutes() == null) || (selectRouteData.getBackupRoutes().size() == 1))) {
                hasNoMultipleSelectRoutes = true;
            }
            if (hasNoMultipleSelectRoutes) {
                notifyError(3007, true);
                return;
            }
        }
        else if (TextUtils.equals(selectedRouteId, routeId)) {
            return;
        }
        OrderTracker.recordSelectRoute(context, orderId, orderState, passengerLocation, routeId);
        int temp = -1;
        if ((orderState == 1) || (orderState == 2))
        {
            upPushSent = false;
            temp = 1009;
            TxLogger.info(false, orderId, "乘客端，行前选择路线，上传路线，routeId：" + routeId);
        }
        else if (orderState == 3)
        {
            temp = 1008;
            TxLogger.info(false, orderId, "乘客端，行中选择路线，推送消息给司机端， routeId：" + routeId);
        }
        else
        {
            TxLogger.warn(false, orderId, "选择路线时，订单状态不对！mOrderState" + orderState);
            return;
        }
        scheduleMessage(temp, 0L, routeId);
    }

    /**
     * Only focuses the route on the select overlay. Nothing is sent until selectRoute is called.
     */
    public final void switchRoute(String routeId)
    {
        if (selectState == 1)
        {
            TxLogger.info(false, orderId, "切换路线：" + routeId);
            switchRouteId = routeId;
            if (selectRouteOverlay != null)
                selectRouteOverlay.focusRoute(routeId);
        }
    }

    /**
     * Returns to the non-selecting state, clears the focus to the synthetic ID and destroys the
     * select overlay. Selection can then start again with a fresh overlay.
     */
    public final void stopSelectRoute()
    {
        if (selectState == 1) {
            TxLogger.info(false, orderId, "停止选路");
            changeSelectStatus(false);
            selectState = -1;
            switchRouteId = "select_route_only_one_000001";

            releaseSelectOverlay();
        }
    }

    public final void releaseSelectOverlay()
    {
        if (selectRouteOverlay != null)
        {
            selectRouteOverlay.destroy();
            selectRouteOverlay = null;
        }
    }

    /**
     * Stored margins apply to the current options and overlay, and to options cloned by a later
     * startPassengerSelectRoute.
     */
    public final void setSelectMargin(int left, int top, int right, int bottom)
    {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        if (selectOptions != null) {
            selectOptions.margin(left, top, right, bottom);
        }
        if (selectRouteOverlay != null)
            selectRouteOverlay.setMargin(left, top, right, bottom);
    }

    public final void setSelectPassedTrace(boolean isDraw)
    {
        try
        {
            if (selectRouteOverlay != null)
                selectRouteOverlay.setDrawPassedTrace(isDraw);
            if (selectOptions != null) {
                selectOptions.drawPassedTrace(isDraw);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void zoomSelectToSpan()
    {
        if (selectRouteOverlay != null)
            selectRouteOverlay.zoomToSelectSpan();
    }

    /**
     * Forwards the driver's reply to a selected route, its flag and detail, to the select callback
     * as an error code and message.
     */
    final void processSelectFeedback(Bundle data)
    {
        if (data != null)
        {
            data.setClassLoader(SelectPathInfo.class.getClassLoader());
            SelectPathInfo selectPathInfo = (SelectPathInfo)data.getParcelable("p_result");
            if (selectPathInfo != null) {
                TxLogger.info(false, orderId, "乘客端，收到司机端反馈选路结果，errorCode:" + selectPathInfo.getReplyFlag() + ", detail:" + selectPathInfo.getDataType());
                dispatchError(selectPathInfo.getReplyFlag(), selectPathInfo.getDataType(), true);
            } else {
                TxLogger.warn(false, orderId, "乘客端，收到司机端反馈的选路结果，内容为空！！！");
            }
        }
    }

    public final void setZoomLevel(int level)
    {
        if (routeOverlay != null)
            routeOverlay.setZoomLevel(level);
    }

    public final Marker getStartMarker()
    {
    	Marker localMarker = null;
    	if (routeOverlay != null) {
    		localMarker = routeOverlay.getStartMarker();
    	}
    	return localMarker;
    }

    public final Marker getEndMarker()
    {
    	Marker localMarker = null;
    	if (routeOverlay != null) {
    		localMarker = routeOverlay.getEndMarker();
    	}
    	return localMarker;
    }

    /**
     * Returns the car marker overlay of the main route, or null without an overlay.
     */
    public final BasePointOverlay getRouteOverlay()
    {
        BasePointOverlay routeOverlay = null;
        if (this.routeOverlay != null)
            routeOverlay = this.routeOverlay.getCarOverlay();
        return routeOverlay;
    }

    public final void zoomToSpan() {
        TxLogger.info(false, orderId, "zoomToSpan==>");
        if (routeOverlay != null)
            routeOverlay.zoomToSpan();
    }

    /**
     * Tears down in order: the overlay, the location helper, queued messages and the network
     * layer, then both loopers. The start time stored for this order is then removed, selection
     * stops and every callback and the context are released. The controller cannot be reused
     * afterwards, and the logger stops even if a step throws.
     */
    public final void destroy()
    {
        try
        {
			TxLogger.info(false, this.orderId, "destroy");
			if ((this.map != null) && (this.routeOverlay != null)) {
				this.routeOverlay.destroy();
				this.routeOverlay = null;
			}
			if (this.locationHelper != null) {
				this.locationHelper.destroy();
			}
			try {
				if (this.actionHandler != null)
					this.actionHandler.removeMessages(1001);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass().getSimpleName(), "cancelLoadRouteTrackTimer");
			}
			this.routeData = null;
			this.overlayOptions = null;
			if (this.routeUploader != null) {
				this.routeUploader.destroy();
				this.routeUploader = null;
			}
			if (this.actionHandler != null) {
				actionHandler.removeCallbacksAndMessages(null);
			}
			this.actionHandler = null;
			if (this.actionThread != null) {
				try {
					this.actionThread.getLooper().quit();
					this.actionThread = null;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (this.resultHandler != null) {
				this.resultHandler.removeCallbacksAndMessages(null);
			}
			this.resultHandler = null;
			if (this.resultThread != null) {
				try {
					this.resultThread.getLooper().quit();
					this.resultThread = null;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			PrefsStore.remove(context, "amap_sctx_config", orderId);
			stopSelectRoute();
			selectCallback = null;
			if (selectOptions != null) {
				selectOptions.recycle();
				selectOptions = null;
			}
			selectRouteData = null;
			routeCallback = null;
			driverPositionCallback = null;
			context = null;
        }
        catch (Throwable e)
        {
            TxLogger.exception(false, this.orderId, "PassengerRouteController", "destroy", "destroy 发生异常", e);
        }
        TxLogger.stop();
    }

    /**
     * Flattens the TMC polylines of every step into routePoints and groups runs of equal traffic
     * status into segments. The first polyline adds all its points, and later ones skip their
     * first point. Example: status 1 with 4 points, then status 2 with 3 points, gives points 0 to
     * 5 and segments (0,3,1) and (3,5,2). Total distance and duration go to the route callback in
     * the fourth and fifth arguments.
     */
    private void parseDrivePath(DrivePath drivePath, List<LatLng> routePoints, List<RouteSegment> segments) {
        float distance = 0.0F;
        float duration = 0.0F;
        int lastStatus = -1;
        int latlonIdx = 0;
        int lastLatlonIdx = 0;
        List<DriveStep> steps = drivePath.getSteps();
        int segmentStart = 0;
        int segmentEnd = 0;
        for (int i8 = 0; i8 < steps.size(); ++i8) {
            DriveStep step = steps.get(i8);
            distance += step.getDistance();
            duration += step.getDuration();
            for (int j = 0; j < step.getTMCs().size(); ++j) {
                TMC tmc = (TMC)step.getTMCs().get(j);
                int status = CommonUtils.parseTrafficStatus(tmc.getStatus());
                List<LatLonPoint> polyline = tmc.getPolyline();
                if (lastStatus < 0) {
                    for (int k = 0; k < polyline.size(); ++k) {
                        double lat = polyline.get(k).getLatitude();
                        double lon = polyline.get(k).getLongitude();
                        routePoints.add(new LatLng(lat, lon));
                    }
                    lastStatus = status;
                } else {
                    for (int l = 1; l < polyline.size(); ++l) {
                        double lat2 = polyline.get(l).getLatitude();
                        double lon2 = polyline.get(l).getLongitude();
                        routePoints.add(new LatLng(lat2, lon2));
                    }
                }
                latlonIdx = routePoints.size() - 1;
                PolylineSegment segment = new PolylineSegment(lastLatlonIdx, latlonIdx, status, 0.0F);
                // A change of traffic status closes the current segment.
                if (lastStatus != status) {
                    int newSegmentStart = segment.startIndex;
                    RouteSegment newSegment = new RouteSegment(segmentStart, newSegmentStart, lastStatus);
                    segments.add(newSegment);
                    lastStatus = status;
                    segmentStart = newSegmentStart;
                }
                segmentEnd = segment.endIndex;
                lastLatlonIdx = latlonIdx;
            }
        }
        // The last open run is closed here, ending at the final index reached; a path with no TMCs
        // yields one segment (0,0,-1).
        RouteSegment segment = new RouteSegment(segmentStart, segmentEnd, lastStatus);
        segments.add(segment);
        if (routeCallback != null) {
            float rate = 0.0F;
            long remainDistance = 0L;
            long remainTime = (long)duration;
            routeCallback.onRouteStatusChange(orderState, rate, remainDistance, distance, remainTime);
        }
    }
}
