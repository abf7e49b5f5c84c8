/*
 * Turns AMapNavi route data into the driver module's own route objects, and drives route
 * selection. buildRouteList and buildPathInfos copy length, time, id, labels, toll and
 * traffic-light count through fillPathInfo. buildRouteList also flattens each path's link
 * coordinates, via collectRouteGeometry, into one point list plus index ranges of equal traffic
 * status. selectRouteById resolves a path id to its map key through findRouteIndex before
 * switching routes. correlateUserInfo maps passenger stops to route point indices, hands them to
 * the DriverTrack, and then seeds step tracking through updateStepCorrelation.
 */
package com.amap.api.col.driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线 / 导航路径相关的工具。
 *
 * <ul>
 *   <li>构建 {@link BackupRoute} / {@link NaviPathInfo} 列表</li>
 *   <li>把 AMapNaviPath 的 link 序列按路况切分成 {@link RouteSegment} / {@link LinkSegment}</li>
 *   <li>按 routeId 切换当前选中路线</li>
 *   <li>把 UserInfo 与路径索引的对应关系建立起来</li>
 * </ul>
 *
 * <p>所有方法都是静态的。</p>
 */
public final class NaviRouteUtils {

    /**
     * 把高德 {@link AMapNaviPath} 连同备选 {@link NaviPath} 数组转成 {@link BackupRoute} 列表。
     * 第一条始终是当前选中路线（isSelected=true）。
     *
     * @param curPath        当前路径
     * @param backUpNaviPath 备选路线（可空）
     * @return 路线列表，curPath 为 null 时返回 null
     */
    public static List<BackupRoute> buildRouteList(AMapNaviPath curPath, NaviPath[] backUpNaviPath) {
        if (curPath == null) {
            return null;
        }
        List<BackupRoute> backupRouteList = new ArrayList<BackupRoute>();
        {
            BackupRoute backupRoute = new BackupRoute();
            fillPathInfo(backupRoute, String.valueOf(curPath.getPathid()), curPath);
            List<LatLng> coordList = new ArrayList<LatLng>();
            List<RouteSegment> segmentList = new ArrayList<RouteSegment>();
            collectRouteGeometry(curPath, coordList, segmentList, null);
            backupRoute.setPoints(coordList);
            backupRoute.setSelected(true);
            backupRoute.setTrafficSegments(segmentList);
            // Inserting at index 0 of the still-empty list puts the current path ahead of every
            // backup route.
            backupRouteList.add(0, backupRoute);
        }

        if (backUpNaviPath != null) {
            for (NaviPath naviPath : backUpNaviPath) {
                // Null entries are skipped, so the result can be shorter than one plus the array
                // length.
                if (naviPath == null) {
                    continue;
                }
                BackupRoute backupRoute = new BackupRoute();
                fillPathInfo(backupRoute, String.valueOf(naviPath.getPathId()), naviPath.amapNaviPath);
                List<LatLng> coordList = new ArrayList<LatLng>();
                List<RouteSegment> segmentList = new ArrayList<RouteSegment>();
                collectRouteGeometry(naviPath.amapNaviPath, coordList, segmentList, null);
                backupRoute.setPoints(coordList);
                backupRoute.setSelected(false);
                backupRoute.setTrafficSegments(segmentList);
                backupRouteList.add(backupRoute);
            }
        }
        return backupRouteList;
    }

    /** Build 本地路线信息列表 */
    public static List<NaviPathInfo> buildPathInfos(AMapNavi naviInstance) {
        // Entries follow the HashMap's iteration order, not the selected route. A null or empty
        // map gives null, not an empty list.
        HashMap<Integer, AMapNaviPath> paths = naviInstance.getNaviPaths();
        if (paths == null || paths.size() <= 0) {
            return null;
        }
        List<NaviPathInfo> pathList = new ArrayList<NaviPathInfo>();
        for (Map.Entry<Integer, AMapNaviPath> entry : paths.entrySet()) {
            AMapNaviPath aPath = entry.getValue();
            NaviPathInfo driverPoint = new NaviPathInfo();
            fillPathInfo(driverPoint, String.valueOf(aPath.getPathid()), aPath);
            pathList.add(driverPoint);
        }
        return pathList;
    }

    private static void fillPathInfo(NaviPathInfo driverPoint, String routePath, AMapNaviPath aMapNaviPath) {
        driverPoint.setDistance(aMapNaviPath.getAllLength());
        driverPoint.setEstimatedTime(aMapNaviPath.getAllTime());
        driverPoint.setRouteId(routePath);
        driverPoint.setLabel(aMapNaviPath.getLabels());
        driverPoint.setTollCost(aMapNaviPath.getTollCost());
        // The traffic-light count is set only when the light list is non-null; otherwise it keeps
        // the object's default.
        List<NaviLatLng> trafficLightList = aMapNaviPath.getLightList();
        if (trafficLightList != null) {
            driverPoint.setTrafficLightCount(trafficLightList.size());
        }
    }

    /**
     * 把 AMapNaviPath 沿途 links 的经纬度、路况、路等级按 status 切段，输出到各列表。
     *
     * @param path          目标路径
     * @param coords        收集经纬度
     * @param routeSegments 收集 RouteSegment（同色连续 link 区间）
     * @param linkSegments  收集每条 link 的元信息（道路等级 + 长度），可空
     */
    public static void collectRouteGeometry(AMapNaviPath path, List<LatLng> coords,
                                            List<RouteSegment> routeSegments, List<LinkSegment> linkSegments) {
        // The temp pair holds the point-index range of the current link. The s_ pair holds the
        // range of the current run of equal traffic status. A lastStatus of -1 means no link has
        // been seen yet.
        int tempStartIndex = 0;
        int tempEndIndex = 0;

        int s_startIndex = 0;
        int s_endIndex = 0;
        int lastStatus = -1;

        if (path == null) {
            return;
        }
        try {
            int count = path.getStepsCount();
            for (int stepIndex = 0; stepIndex < count; stepIndex++) {
                AMapNaviStep aMapNaviStep = path.getSteps().get(stepIndex);
                for (int i = 0; i < aMapNaviStep.getLinks().size(); i++) {
                    AMapNaviLink aMapNaviLink = aMapNaviStep.getLinks().get(i);
                    int status = aMapNaviLink.getTrafficStatus();
                    final List<NaviLatLng> coordinateList = aMapNaviLink.getCoords();

                    // The first link adds all its points. Each later link skips its point 0,
                    // treating it as the joint with the previous link's last point, so that shared
                    // vertex is stored once.
                    if (lastStatus < 0) {
                        for (int j = 0; j < coordinateList.size(); j++) {
                            coords.add(new LatLng(coordinateList.get(j).getLatitude(),
                                    coordinateList.get(j).getLongitude()));
                        }
                        lastStatus = status;
                    } else {
                        for (int j = 1; j < coordinateList.size(); j++) {
                            coords.add(new LatLng(coordinateList.get(j).getLatitude(),
                                    coordinateList.get(j).getLongitude()));
                        }
                    }

                    // Consecutive links share a boundary index. For example, links of 3, 4 and 2
                    // points give ranges 0–2, 2–5 and 5–6.
                    tempStartIndex = tempEndIndex;
                    tempEndIndex = coords.size() - 1;

                    LinkSegment link = new LinkSegment(tempStartIndex, tempEndIndex,
                            aMapNaviLink.getRoadType(), aMapNaviLink.getLength());
                    if (linkSegments != null) {
                        linkSegments.add(link);
                    }

                    // On a status change, the open run closes at the new link's start index, so
                    // adjacent RouteSegments share an index too. With statuses 1, 1, 3 over the
                    // ranges above, the segments are 0–5 with status 1, then 5–6 with status 3.
                    if (lastStatus != status) {
                        s_endIndex = link.startIndex;
                        RouteSegment segment = new RouteSegment(s_startIndex, s_endIndex, lastStatus);
                        routeSegments.add(segment);
                        s_startIndex = s_endIndex;
                        lastStatus = status;
                    }
                    s_endIndex = link.endIndex;
                }
            }
            // Closes the last open run. A path with no links still adds one segment, 0–0, with
            // status -1.
            RouteSegment segment = new RouteSegment(s_startIndex, s_endIndex, lastStatus);
            routeSegments.add(segment);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 按 routeId 切换当前选中路线。
     * @return 是否真的切到了新路线
     */
    public static boolean selectRouteById(AMapNavi naviInstance, String routeId) {
        if (naviInstance == null) {
            return false;
        }
        AMapNaviPath currentRoute = naviInstance.getNaviPath();
        // Returns false without touching navigation when routeId already names the current path.
        // It also returns false when the id isn't found or the switch throws.
        if (currentRoute != null && TextUtils.equals(String.valueOf(currentRoute.getPathid()), routeId)) {
            return false;
        }
        try {
            int index = findRouteIndex(naviInstance, routeId);
            if (index >= 0) {
                // Navigation is stopped before selectRouteId, which takes the HashMap key from
                // findRouteIndex, not the path id.
                naviInstance.stopNavi();
                naviInstance.selectRouteId(index);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.reportError(e, "SCTXNaviUtil", "selectRoute");
        }
        return false;
    }

    /** @return 给定 routeId 在 navi.getNaviPaths() 命中的 HashMap key；未命中返回 -1 */
    public static int findRouteIndex(AMapNavi naviInstance, String routeId) {
        HashMap<Integer, AMapNaviPath> paths = naviInstance.getNaviPaths();
        if (paths != null && paths.size() > 0) {
            for (Map.Entry<Integer, AMapNaviPath> entry : paths.entrySet()) {
                AMapNaviPath aPath = entry.getValue();
                // Ids are compared as strings, so routeId must be the decimal form of getPathid; a
                // null routeId never matches. The first matching entry in iteration order wins.
                if (TextUtils.equals(routeId, String.valueOf(aPath.getPathid()))) {
                    return entry.getKey();
                }
            }
        }
        return -1;
    }

    /**
     * 把 session 上的乘客起终点与路径上最近点的索引对应起来，并更新终点的点数、距离和时间。
     */
    public static void correlateUserInfo(AMapNavi naviInstance, AMapNaviPath curPath,
                                         List<LatLng> curPathPoints,
                                         DriverSessionState session,
                                         DriverTrack log,
                                         RouteCalculator calculator) {
        try {
            // This is the last valid point index. An empty point list gives -1.
            int pointCnt = curPathPoints.size() - 1;
            int[] wayPointIndex = curPath.getWayPointIndex();
            // Waypoint indices are rebuilt only when the path carries none.
            if (wayPointIndex == null) {
                List<PassengerStatus> stops = session.stops;
                int performIndex = 0;
                if (log != null) {
                    performIndex = log.getWayPointCount();
                }
                // With no track, or a track reporting zero waypoints, the array stays null.
                if (performIndex == 0) {
                    wayPointIndex = null;
                } else {
                    // The array is sized by the track's waypoint count. Each stop writes the
                    // nearest-point index of its start and end into the slots named by its own
                    // waypoint indices.
                    wayPointIndex = new int[performIndex];
                    for (UserInfo userInfo : stops) {
                        // Nearest points are searched in calculator.getRoutePoints(), not in
                        // curPathPoints. A stop whose start or end result is null leaves its slots
                        // at 0.
                        Pair startPos = SpatialRelationUtil.
                                calShortestDistancePoint(calculator.getRoutePoints(), userInfo.getStartPoint());
                        Pair endPos = SpatialRelationUtil.
                                calShortestDistancePoint(calculator.getRoutePoints(), userInfo.getEndPoint());
                        if (startPos != null && endPos != null) {
                            wayPointIndex[userInfo.getStartWayPointIndex()] = (Integer) startPos.first;
                            wayPointIndex[userInfo.getEndWayPointIndex()] = (Integer) endPos.first;
                        }
                    }
                }
            }

            // The destination ends at the last point index and takes the whole path's length and
            // time.
            if (session.destTrackPoint != null) {
                session.destTrackPoint.setEndIndex(pointCnt);
                session.destTrackPoint.setTotalLength(curPath.getAllLength());
                session.destTrackPoint.setTotalTime(curPath.getAllTime());
            }

            if (log != null) {
                log.setPath(curPath, wayPointIndex);
            }

            // At the start of step 0 all of its time and length are still ahead.
            AMapNaviStep startStep = curPath.getSteps().get(0);
            updateStepCorrelation(naviInstance, 0, startStep.getTime(), startStep.getLength(),
                    log, session, calculator);
        } catch (Throwable e) {
            // Any failure, including an empty step list, is logged under the session tag and not
            // rethrown. Updates made before the failing statement stay applied.
            TxLogger.exception(true, session.logTag, "SCTXNaviUitl",
                    "generateUserInfoCorrelationWithRoute",
                    "generateUserInfoCorrelationWithRoute 异常", e);
        }
    }

    /**
     * 按步骤刷新 log，状态为 1 时把首个 StepItem 的站点信息同步给 calculator。
     */
    public static void updateStepCorrelation(AMapNavi naviInstance, int stepIndex, int stepRetainTime,
                                             int stepRetainDistance,
                                             DriverTrack log,
                                             DriverSessionState session,
                                             RouteCalculator calculator) {
        // Without a track, nothing is updated.
        if (log != null) {
            log.updateStep(naviInstance, stepIndex, stepRetainTime, stepRetainDistance);
            List<StepItem> stepInfo = log.getStepItems();
            // The first StepItem's stop point and stop info are copied only when at least one item
            // exists and the session's previousState equals 1. Otherwise the calculator keeps its
            // previous stop.
            if (stepInfo.size() > 0 && session.previousState == 1) {
                StepItem stepItem = stepInfo.get(0);
                calculator.setStopPoint(stepItem.getStopPoint());
                calculator.setStopInfo(stepItem.getStopInfo());
            }
        }
    }

    /** 清空用户在 SDK 设置里残留的算路策略标记。 */
    @SuppressLint("NewApi")
    public static void resetStrategy(Context context, String logTag) {
        try {
            TxLogger.info(true, logTag, "resetStrategy 恢复司机设置的算路策略");
            // Four flags in the NAVI_STRATEGY preferences are set to false. apply writes
            // asynchronously, so the method can return before the file is saved.
            SharedPreferences spf = context.getSharedPreferences("NAVI_STRATEGY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spf.edit();
            editor.putBoolean("NAVI_STRATEGY_TAB1", false);
            editor.putBoolean("NAVI_STRATEGY_TAB2", false);
            editor.putBoolean("NAVI_STRATEGY_TAB3", false);
            editor.putBoolean("NAVI_STRATEGY_TAB4", false);
            editor.apply();
        } catch (Throwable e) {
            // Failures are logged under the given tag and not rethrown.
            TxLogger.exception(true, logTag, "SCTXNaviUitl", "resetStrategy",
                    "恢复司机设置的算路策略出错！", e);
        }
    }

    public static boolean hasLabelId(AMapNaviPath path, String labelId) {
        // A null path, or a labelId that CommonUtils.isEmpty rejects, gives false. Otherwise the
        // result is an exact, case-sensitive match against getLabelId, and a null label id on the
        // path gives false.
        if (path == null || CommonUtils.isEmpty(labelId)) {
            return false;
        }
        return labelId.equals(path.getLabelId());
    }
}
