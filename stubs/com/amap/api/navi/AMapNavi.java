/* Stand-in for the navigation SDK's engine (com.amap.api.navi), one per process. There is no road data here:
 * a drive route goes in straight legs from the start (or, without one, the last host location fix) through
 * the via points to the end, one step and one link per leg, with haversine lengths and times at 40 km/h;
 * the new route replaces the earlier ones and the listeners are told on the main looper (success, then
 * the current path changed, as also after selectRouteId). While a GPS navigation runs, the host location
 * fixes (see AMapLocationClient.setHostLocation) are snapped onto the route and sent on as position and
 * guidance events, with way point and destination arrival within 30 m; a fix less accurate than 100 m
 * turns the GPS signal weak until an accurate one comes.
 * Emulated navigation (type 2) only reports its start and stop: no drive is simulated. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    public static final int GPS = 1;
    public static final int EMULATOR = 2;
    static final double SPEED = 40 / 3.6;
    static final float ARRIVE_DISTANCE = 30f;
    static final float MATCH_DISTANCE = 50f;
    static final float WEAK_ACCURACY = 100f;
    static final int CALC_DRIVE = 0;
    static final int CALC_PUSH = 1;
    static final int ERROR_NO_ROUTE = 2;

    private static AMapNavi instance;
    private static String apiKey;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MyNaviListener> listeners = new CopyOnWriteArrayList<MyNaviListener>();
    private final NaviSetting naviSetting = new NaviSetting();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<Integer, AMapNaviPath>();
    private final AMapLocationClient locationClient;
    private int nextRouteId = 1;
    private int currentRouteId = -1;
    private int naviType = -1;
    private int nextTarget;
    private boolean useExtraGPSData;
    private boolean multipleRouteNaviMode;
    private boolean gpsWeak;
    private AMapCarInfo carInfo;
    private AMapNaviOnlineCarHailingType carHailingType = AMapNaviOnlineCarHailingType.NONE;
    private INaviInfoCallback pageCallback;

    private AMapNavi(Context context) {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    follow(location);
                }
            }
        });
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static void setApiKey(Context context, String key) {
        apiKey = key;
    }

    public static String getVersion() {
        return "stand-in-1.0";
    }

    /** Stops guidance, forgets routes and listeners; the next getInstance makes a new engine. */
    public void destroy() {
        stopNavi();
        locationClient.onDestroy();
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void setIsUseExtraGPSData(boolean use) {
        // The flag is only kept: fixes always come from the location client here, while in the SDK
        // true makes navigation use positions the app passes in through setExtraGPSData.
        useExtraGPSData = use;
    }

    public boolean isUseExtraGPSData() {
        return useExtraGPSData;
    }

    /** The open navigation page's callback, told of positions and arrivals too. */
    void setPageCallback(INaviInfoCallback callback) {
        pageCallback = callback;
    }

    /** There is no voice guidance here, so there is no speech to stop. */
    public void stopSpeak() {
    }

    public void addAMapNaviListener(MyNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(MyNaviListener listener) {
        listeners.remove(listener);
    }

    public NaviSetting getNaviSetting() {
        return naviSetting;
    }

    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        carHailingType = type;
    }

    public AMapNaviOnlineCarHailingType getAMapNaviOnlineCarHailingType() {
        return carHailingType;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        // Only kept here. The SDK uses the car's details, such as its plate, when it calculates
        // routes.
        this.carInfo = carInfo;
    }

    public AMapCarInfo getCarInfo() {
        return carInfo;
    }

    public void setMultipleRouteNaviMode(boolean enabled) {
        multipleRouteNaviMode = enabled;
    }

    public boolean isMultipleRouteNaviMode() {
        return multipleRouteNaviMode;
    }

    /** Version of the route format this engine makes and reads. */
    public int getRouteSdkVersion() {
        return 1;
    }

    public int getRouteVersion() {
        return 1;
    }

    /**
     * Makes the route and tells the listeners on the main looper. False, with no event, when there is no end
     * point or no start (none given and no host fix yet).
     */
    public boolean calculateDriveRoute(NaviPoi from, NaviPoi to, List<NaviPoi> ways, int strategy) {
        // The strategy is ignored and exactly one route is made. In the SDK the strategy sets the
        // route preference, such as avoiding congestion or tolls, and some values give several
        // routes.
        return makeRoute(from, to, ways, CALC_DRIVE);
    }

    /**
     * Takes over a route made elsewhere. The route data is the other side's encoding, which this engine
     * does not read: the route is made again from the same start, end and via points.
     */
    public boolean pushDriveRouteWithData(byte[] routeData, NaviPoi from, NaviPoi to, List<NaviPoi> ways, int strategy) {
        return makeRoute(from, to, ways, CALC_PUSH);
    }

    public synchronized AMapNaviPath getNaviPath() {
        return paths.get(currentRouteId);
    }

    /** The routes of the last calculation, by route id. */
    public synchronized HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return new HashMap<Integer, AMapNaviPath>(paths);
    }

    public boolean selectRouteId(int routeId) {
        synchronized (this) {
            if (!paths.containsKey(routeId)) {
                return false;
            }
            currentRouteId = routeId;
        }
        for (MyNaviListener l : listeners) {
            l.onSelectRouteId(routeId);
            l.onUpdateNaviPath();
        }
        return true;
    }

    public boolean selectMainPathID(long pathId) {
        int routeId = -1;
        synchronized (this) {
            for (Integer id : paths.keySet()) {
                if (paths.get(id).getPathid() == pathId) {
                    routeId = id;
                }
            }
        }
        return routeId != -1 && selectRouteId(routeId);
    }

    /** -1 when no navigation runs, else GPS or EMULATOR. */
    public int getNaviType() {
        return naviType;
    }

    /** False when there is no route. */
    public boolean startNavi(final int type) {
        synchronized (this) {
            if (getNaviPath() == null) {
                return false;
            }
            naviType = type;
            nextTarget = 1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (MyNaviListener l : listeners) {
                    l.onStartNavi(type);
                }
            }
        });
        if (type == GPS) {
            locationClient.startLocation();
        }
        return true;
    }

    public void stopNavi() {
        if (naviType == -1) {
            return;
        }
        naviType = -1;
        locationClient.stopLocation();
        for (MyNaviListener l : listeners) {
            l.onStopNavi();
        }
    }

    private boolean makeRoute(NaviPoi from, NaviPoi to, List<NaviPoi> ways, int calcType) {
        LatLng start = from != null ? from.getCoordinate() : null;
        if (start == null) {
            AMapLocation fix = locationClient.getLastKnownLocation();
            start = fix != null ? new LatLng(fix.getLatitude(), fix.getLongitude()) : null;
        }
        if (start == null || to == null || to.getCoordinate() == null) {
            return false;
        }
        List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
        List<NaviLatLng> wayPoints = new ArrayList<NaviLatLng>();
        coords.add(new NaviLatLng(start.latitude, start.longitude));
        if (ways != null) {
            for (NaviPoi way : ways) {
                if (way != null && way.getCoordinate() != null) {
                    NaviLatLng p = new NaviLatLng(way.getCoordinate().latitude, way.getCoordinate().longitude);
                    coords.add(p);
                    wayPoints.add(p);
                }
            }
        }
        coords.add(new NaviLatLng(to.getCoordinate().latitude, to.getCoordinate().longitude));
        List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
        for (int i = 0; i + 1 < coords.size(); i++) {
            int length = Math.round(distance(coords.get(i), coords.get(i + 1)));
            AMapNaviLink link = new AMapNaviLink(Arrays.asList(coords.get(i), coords.get(i + 1)), length, 0, 0);
            steps.add(new AMapNaviStep(Collections.singletonList(link), length, (int) Math.round(length / SPEED)));
        }
        int[] wayPointIndex = new int[wayPoints.size()];
        for (int i = 0; i < wayPointIndex.length; i++) {
            wayPointIndex[i] = i + 1;
        }
        final int routeId;
        synchronized (this) {
            routeId = nextRouteId++;
            paths.clear();
            paths.put(routeId, new AMapNaviPath(routeId, coords, steps, wayPoints, wayPointIndex, naviSetting.getLabelId(), ""));
            currentRouteId = routeId;
        }
        final AMapCalcRouteResult result = new AMapCalcRouteResult(0, "", calcType, new int[]{routeId});
        post(new Runnable() {
            @Override
            public void run() {
                for (MyNaviListener l : listeners) {
                    l.onCalculateRouteSuccess(new int[]{routeId});
                    l.onCalculateRouteSuccess(result);
                }
                for (MyNaviListener l : listeners) {
                    l.onUpdateNaviPath();
                }
            }
        });
        return true;
    }

    /** Snaps a fix onto the current route and sends position, guidance and arrival events. */
    private void follow(AMapLocation fix) {
        AMapNaviPath path = getNaviPath();
        if (path == null || naviType != GPS) {
            return;
        }
        if (gpsWeak != fix.getAccuracy() > WEAK_ACCURACY) {
            gpsWeak = !gpsWeak;
            for (MyNaviListener l : listeners) {
                l.onGpsSignalWeak(gpsWeak);
            }
        }
        List<NaviLatLng> coords = path.getCoordList();
        List<LatLng> line = new ArrayList<LatLng>();
        for (NaviLatLng c : coords) {
            line.add(new LatLng(c.getLatitude(), c.getLongitude()));
        }
        LatLng here = new LatLng(fix.getLatitude(), fix.getLongitude());
        Pair<Integer, LatLng> near = SpatialRelationUtil.calShortestDistancePoint(line, here);
        int leg = Math.min(near.first, path.getStepsCount() - 1);
        LatLng foot = near.second;
        boolean matched = AMapUtils.calculateLineDistance(here, foot) <= MATCH_DISTANCE;
        NaviLatLng at = matched ? new NaviLatLng(foot.latitude, foot.longitude) : new NaviLatLng(here.latitude, here.longitude);
        AMapNaviLocation naviLocation = new AMapNaviLocation(at, fix.getBearing(), fix.getSpeed(), fix.getTime(), leg, 0, 0, matched);
        int stepLeft = Math.round(AMapUtils.calculateLineDistance(foot, line.get(leg + 1)));
        int pathLeft = stepLeft;
        for (int i = leg + 1; i < path.getStepsCount(); i++) {
            pathLeft += path.getSteps().get(i).getLength();
        }
        NaviInfo info = new NaviInfo(leg, stepLeft, (int) Math.round(stepLeft / SPEED), pathLeft, (int) Math.round(pathLeft / SPEED));
        for (MyNaviListener l : listeners) {
            l.onLocationChange(naviLocation);
            l.onNaviInfoUpdate(info);
        }
        INaviInfoCallback page = pageCallback;
        if (page != null) {
            page.onLocationChange(naviLocation);
        }
        if (nextTarget < coords.size() && AMapUtils.calculateLineDistance(here, line.get(nextTarget)) <= ARRIVE_DISTANCE) {
            int target = nextTarget++;
            if (target < coords.size() - 1) {
                for (MyNaviListener l : listeners) {
                    l.onArrivedWayPoint(target - 1);
                }
                if (page != null) {
                    page.onArrivedWayPoint(target - 1);
                }
            } else {
                for (MyNaviListener l : listeners) {
                    l.onArriveDestination();
                }
                stopNavi();
                if (page != null) {
                    page.onArriveDestination(false);
                }
            }
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private static float distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
