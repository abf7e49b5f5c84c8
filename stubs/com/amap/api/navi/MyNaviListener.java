/* Stand-in for the navigation SDK's engine listener (com.amap.api.navi): every event the engine can send.
 * The stand-in engine sends route calculation, selection, start/stop, position, guidance and arrival events. */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

public interface MyNaviListener {
    void onInnerNaviInfoUpdate(InnerNaviInfo innerNaviInfo);

    void onGpsSignalWeak(boolean isGpsSignalWeak);

    void onStopNavi();

    void onSelectRouteId(int routeId);

    void updateBackupPath(NaviPath[] backUpPaths);

    void onInnerNaviInfoUpdate(InnerNaviInfo[] innerNaviInfoArr);

    void onUpdateTmcStatus(NaviCongestionInfo naviCongestionInfo);

    void onSuggestChangePath(long l, long l1, int i, String s);

    void onUpdateNaviPath();

    void onUpdateGpsSignalStrength(int strength);

    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onStartNavi(int naviType);

    void onTrafficStatusUpdate();

    void onLocationChange(AMapNaviLocation naviLocation);

    void onGetNavigationText(int i, String s);

    void onGetNavigationText(String s);

    void onEndEmulatorNavi();

    void onArriveDestination();

    void onCalculateRouteFailure(int i);

    void onReCalculateRouteForYaw();

    void onReCalculateRouteForTrafficJam();

    void onArrivedWayPoint(int wayPointIndex);

    void onGpsOpenStatus(boolean enabled);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfo);

    void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo2, int i);

    void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos);

    void showCross(AMapNaviCross aMapNaviCross);

    void hideCross();

    void showModeCross(AMapModelCross aMapModelCross);

    void hideModeCross();

    void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo);

    void showLaneInfo(AMapLaneInfo laneInfo);

    void hideLaneInfo();

    void onCalculateRouteSuccess(int[] routeIds);

    void notifyParallelRoad(int parallelRoadType);

    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo);

    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfoArr);

    void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat);

    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo);

    void onPlayRing(int i);

    void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult);

    void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult);

    void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData);
}
