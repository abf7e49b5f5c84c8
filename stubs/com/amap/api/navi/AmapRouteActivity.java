/* Stand-in for the navigation SDK's route/navigation page (com.amap.api.navi): shows the map placeholder
 * with the host's custom views (top, middle, bottom), calculates the requested route when asked to, starts
 * GPS guidance on a navigation page, and tells the host's INaviInfoCallback what happens. Leaving it stops
 * guidance; exit type 2 when the host closed it (AmapNaviPage.exitRouteActivity), 1 when the user left. */
package com.amap.api.navi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.NaviPoi;

import java.util.ArrayList;
import java.util.List;

public class AmapRouteActivity extends Activity {
    static final int EXIT_BY_USER = 1;
    static final int EXIT_BY_HOST = 2;

    private AmapNaviParams params;
    private INaviInfoCallback callback;
    private AMapNavi navi;
    private int exitType = EXIT_BY_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AmapNaviPage page = AmapNaviPage.getInstance();
        params = page.getParams();
        callback = page.getCallback();
        page.setPage(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(new MapView(this));
        setContentView(root);
        if (params == null) {
            finish();
            return;
        }
        if (callback != null) {
            addCustom(root, callback.getCustomNaviView(), Gravity.TOP);
            addCustom(root, callback.getCustomMiddleView(), Gravity.CENTER_VERTICAL);
            addCustom(root, callback.getCustomNaviBottomView(), Gravity.BOTTOM);
        }
        navi = AMapNavi.getInstance(this);
        navi.setPageCallback(callback);
        if (params.getCarInfo() != null) {
            navi.setCarInfo(params.getCarInfo());
        }
        navi.setMultipleRouteNaviMode(params.isMultipleRouteNaviMode());
        if (params.isNeedCalculateRouteWhenPresent() || navi.getNaviPath() == null) {
            List<NaviPoi> ways = new ArrayList<NaviPoi>();
            if (params.getWays() != null) {
                for (Poi p : params.getWays()) {
                    ways.add(toNaviPoi(p));
                }
            }
            // This always plans a drive route, whatever getNaviType() says. The SDK page plans
            // walking and riding routes for WALK and RIDE.
            if (!navi.calculateDriveRoute(toNaviPoi(params.getStart()), toNaviPoi(params.getEnd()), ways, params.getRouteStrategy())) {
                if (callback != null) {
                    callback.onCalculateRouteFailure(AMapNavi.ERROR_NO_ROUTE);
                }
                return;
            }
            if (callback != null) {
                callback.onCalculateRouteSuccess(new int[]{navi.getNaviPaths().keySet().iterator().next()});
            }
        }
        if (params.getPageType() == AmapPageType.NAVI && navi.startNavi(AMapNavi.GPS) && callback != null) {
            callback.onStartNavi(AMapNavi.GPS);
        }
    }

    void finishByHost() {
        exitType = EXIT_BY_HOST;
        finish();
    }

    /** The host hears that the page exits while the page is still the top activity. */
    @Override
    public void finish() {
        if (callback != null && !isFinishing()) {
            callback.onExitPage(exitType);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmapNaviPage.getInstance().setPage(null);
        if (navi != null) {
            navi.setPageCallback(null);
            navi.stopNavi();
            if (params.isNeedDestroyDriveManagerInstanceWhenNaviExit()) {
                navi.destroy();
            }
        }
    }

    /** Places the view at its slot, at the size it asks for (its own layout parameters; wrapped when it has none). */
    private void addCustom(FrameLayout root, View view, int gravity) {
        if (view != null) {
            FrameLayout.LayoutParams params = view.getLayoutParams() == null
                    ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    : new FrameLayout.LayoutParams(view.getLayoutParams());
            params.gravity = gravity;
            root.addView(view, params);
        }
    }

    private static NaviPoi toNaviPoi(Poi p) {
        return p == null ? null : new NaviPoi(p.getName(), p.getCoordinate(), p.getPoiId());
    }
}
