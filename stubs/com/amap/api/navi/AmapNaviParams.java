/* Stand-in for the navigation SDK's navigation page request (com.amap.api.navi): where to go, through which
 * points, and how the page should behave. */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.AMapCarInfo;

import java.util.List;

public class AmapNaviParams {
    private final Poi start;
    private final List<Poi> ways;
    private final Poi end;
    private final AmapNaviType naviType;
    private final AmapPageType pageType;
    private AMapCarInfo carInfo;
    private boolean needCalculateRouteWhenPresent = true;
    private boolean needDestroyDriveManagerInstanceWhenNaviExit = true;
    private boolean multipleRouteNaviMode;
    /**
     * showRouteStrategyPreferenceView, showExitNaviDialog, drawBackUpOverlay, trafficEnabled and
     * useInnerVoice are only stored here: the stub page never reads them, while the SDK page acts
     * on each.
     */
    private boolean showRouteStrategyPreferenceView;
    private boolean showExitNaviDialog = true;
    private boolean drawBackUpOverlay = true;
    private boolean trafficEnabled = true;
    private boolean useInnerVoice;
    private int routeStrategy = -1;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.start = start;
        this.ways = ways;
        this.end = end;
        this.naviType = naviType;
        this.pageType = pageType;
    }

    public Poi getStart() {
        return start;
    }

    public List<Poi> getWays() {
        return ways;
    }

    public Poi getEnd() {
        return end;
    }

    public AmapNaviType getNaviType() {
        return naviType;
    }

    public AmapPageType getPageType() {
        return pageType;
    }

    public AMapCarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public boolean isNeedCalculateRouteWhenPresent() {
        return needCalculateRouteWhenPresent;
    }

    public void setNeedCalculateRouteWhenPresent(boolean need) {
        needCalculateRouteWhenPresent = need;
    }

    public boolean isNeedDestroyDriveManagerInstanceWhenNaviExit() {
        return needDestroyDriveManagerInstanceWhenNaviExit;
    }

    public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean need) {
        needDestroyDriveManagerInstanceWhenNaviExit = need;
    }

    public boolean isMultipleRouteNaviMode() {
        return multipleRouteNaviMode;
    }

    public void setMultipleRouteNaviMode(boolean enabled) {
        multipleRouteNaviMode = enabled;
    }

    public boolean isShowRouteStrategyPreferenceView() {
        return showRouteStrategyPreferenceView;
    }

    public void setShowRouteStrategyPreferenceView(boolean show) {
        showRouteStrategyPreferenceView = show;
    }

    public boolean isShowExitNaviDialog() {
        return showExitNaviDialog;
    }

    public void setShowExitNaviDialog(boolean show) {
        showExitNaviDialog = show;
    }

    public boolean isDrawBackUpOverlay() {
        return drawBackUpOverlay;
    }

    public void setDrawBackUpOverlay(boolean draw) {
        drawBackUpOverlay = draw;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isUseInnerVoice() {
        return useInnerVoice;
    }

    public void setUseInnerVoice(boolean use) {
        useInnerVoice = use;
    }

    /** -1 when none was set. */
    public int getRouteStrategy() {
        return routeStrategy;
    }

    public void setRouteStrategy(int strategy) {
        routeStrategy = strategy;
    }
}
