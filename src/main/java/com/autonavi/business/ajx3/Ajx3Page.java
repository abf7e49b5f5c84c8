package com.autonavi.business.ajx3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.autonavi.amap.app.AMapAppGlobal;
import com.amap.api.maps.MapView;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.sctx.DriverRouteManager;
import com.autonavi.business.sctx.ModuleSCTX;
import com.autonavi.business.webivew.presenter.NonePresenter;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.IPageLifeCircleView;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.context.IJsPage;
import com.autonavi.minimap.ajx3.core.EventInfo;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.services.account.ajx.ModuleAccount;

/**
 * A page that runs a script page. Its arguments: "url" the script, "jsData" the data handed to
 * the script, "pageId" the id the page is known by when going back to it. The page's lifecycle
 * and the results of the pages it starts are sent to the script as events; its resume, stop and
 * destroy also go to the page's views that implement IPageLifeCircleView.
 */
public class Ajx3Page extends AbstractBasePage<NonePresenter> implements IJsPage, Ajx3PageInterface {

    public static final String EVENT_LIFECYCLE = "pageLifeCycle";
    public static final String EVENT_RESULT = "pageResult";

    private Ajx3PageView mAjxView;
    private String mUrl;
    private String mPageId;
    private boolean mShown;

    @Override
    protected NonePresenter createPresenter() {
        return new NonePresenter();
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        PageBundle arguments = getArguments();
        mUrl = arguments.getString("url");
        mPageId = arguments.getString("pageId");
        // Must be created before any event is sent, since sendEvent goes through this view's
        // script context.
        mAjxView = new Ajx3PageView(context, mUrl, this);
        setContentView(mAjxView);
        Object jsData = arguments.getObject("jsData");
        // Only the create event carries url and jsData; later lifecycle events carry just the
        // state.
        sendEvent(new EventInfo.Builder().setEventName(EVENT_LIFECYCLE).addContent("state", "create")
                .addContent("url", mUrl).addContent("jsData", jsData));
    }

    private void sendEvent(EventInfo.Builder builder) {
        mAjxView.getAjxContext().invokeJsEvent(builder.build());
    }

    private void sendState(String state) {
        sendEvent(new EventInfo.Builder().setEventName(EVENT_LIFECYCLE).addContent("state", state));
    }

    @Override
    public void onStart() {
        sendState("start");
    }

    @Override
    public void onResume() {
        sendState("resume");
        for (IPageLifeCircleView view : mAjxView.getAjxContext().getDomTree().getViews(IPageLifeCircleView.class)) {
            view.onPageResume();
        }
        // onAjxShow fires only on the page's first resume, not when the user comes back to it.
        if (!mShown) {
            mShown = true;
            if (getActivity() instanceof IAjxActivity) {
                ((IAjxActivity) getActivity()).onAjxShow();
            }
        }
    }

    @Override
    public void onPause() {
        sendState("pause");
    }

    @Override
    public void onStop() {
        sendState("stop");
        for (IPageLifeCircleView view : mAjxView.getAjxContext().getDomTree().getViews(IPageLifeCircleView.class)) {
            view.onPageStop();
        }
    }

    @Override
    public void onDestroy() {
        // The views are told before mAjxView.destroy(), while the script context still exists.
        sendState("destroy");
        for (IPageLifeCircleView view : mAjxView.getAjxContext().getDomTree().getViews(IPageLifeCircleView.class)) {
            view.onPageDestroy();
        }
        mAjxView.destroy();
    }

    @Override
    public void onResult(int requestCode, ResultType resultType, PageBundle data) {
        // A missing result type is sent as NONE and missing data as null, so the script always
        // gets all three keys.
        sendEvent(new EventInfo.Builder().setEventName(EVENT_RESULT).addContent("requestCode", requestCode)
                .addContent("resultType", resultType != null ? resultType.name() : ResultType.NONE.name())
                .addContent("data", data != null ? data.getObject("data") : null));
    }

    /** Results of activities that the script's modules started from this page (the face scan). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the account module receives activity results; if it is absent they are dropped.
        AbstractModule account = mAjxView.getJsModule(ModuleAccount.MODULE_NAME);
        if (account instanceof ModuleAccount) {
            ((ModuleAccount) account).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the order the script asked for (sctx.initOrder) on the map of this page; the
     * script's "sctx" module forwards to it from then on.
     */
    public void initOrder(IAjxContext context, String orderJson) {
        MapView mapView = getMapView();
        // Without a map view the order is built with a null map.
        DriverRouteManager order = new DriverRouteManager(context, mapView != null ? mapView.getMap() : null, orderJson);
        AbstractModule module = Ajx.getInstance().getModuleIns(context, ModuleSCTX.MODULE_NAME);
        // From here on the script module forwards order state changes to this order. If the module
        // is missing, the order is created but never connected.
        if (module instanceof ModuleSCTX) {
            ((ModuleSCTX) module).setOrderStateChangeListener(order);
        }
    }

    public Ajx3PageView getAjxView() {
        return mAjxView;
    }

    @Override
    public String getAjx3Url() {
        return mUrl;
    }

    @Override
    public String getAjxPageId() {
        return mPageId;
    }

    /** Puts the status bar back as script pages have it: see-through, icons for the app's kind. */
    public void resumeStatusBarState() {
        Activity activity = getActivity();
        // Does nothing when the page is detached or the device has no immersive support.
        if (activity == null || !ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
            return;
        }
        // Type 1 gets the dark status bar mode, any other type the light one. Both keep the bar
        // transparent.
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
            ImmersiveStatusBarUtil.setStatusBarDarkMode(activity, Color.TRANSPARENT);
        } else {
            ImmersiveStatusBarUtil.setStatusBarLightMode(activity, Color.TRANSPARENT);
        }
    }
}
