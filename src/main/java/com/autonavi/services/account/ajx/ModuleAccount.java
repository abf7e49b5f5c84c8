/*
 * Exposes account operations to AJX JavaScript as the "account" module. Login and logout store or
 * blank the login token in map preferences, and cancel calls are forwarded to
 * AccountStateDispatcher listeners. User-level and check-in web pages open through the web view
 * bundle service. The module also drives face verification through RPSDKManager and
 * ShangTangManager, and logs into or out of a CP by changing AJX upgrade state. The isStart flag
 * ties shangTangFaceScan to shangTangFinish, so a finish is forwarded only after a scan was
 * started.
 */
package com.autonavi.services.account.ajx;

import android.content.Intent;

import com.amap.api.navi.AmapNaviPage;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.upgrade.Ajx3MultiCPSPUtil;
import com.autonavi.business.ajx3.upgrade.Ajx3UpgradeManager;
import com.autonavi.business.ajx3.upgrade.NativeDownLoadPage;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.webivew.api.IWebViewService;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.presenter.BaseWebViewPresenter;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.network2.app.ConfigerHelper;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.DataFreeChecker;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.context.IJsPage;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.services.account.api.IAccountService;
import com.autonavi.services.account.network.AccountStateDispatcher;
import com.autonavi.services.account.util.RPSDKManager;
import com.autonavi.services.account.util.ShangTangManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.OfflineActionLog;

@AjxModule("account")
public class ModuleAccount extends AbstractModule {
    public static final String MODULE_NAME = "account";
    private static int ERROR = -2;
    /**
     * Set by shangTangFaceScan and cleared by shangTangFinish, which reaches ShangTangManager only
     * while this flag is true.
     */
    boolean isStart = false;

    public ModuleAccount(IAjxContext context) {
        super(context);
    }

    @AjxMethod("onLogin")
    public void onLogin(String token) {
        // Stores the token, then binds push and notifies login-complete listeners with true.
        saveLoginInfo(token);
    }

    @AjxMethod("onLogout")
    public void onLogout() {
        // Only blanks the stored token and, unlike logoutCP, leaves CP data alone; afterwards it
        // exits any route activity of the navigation page.
        clearLoginInfo();
        OfflineActionLog.a();
        new StringBuilder("ModuleAccount.onLogout exitRouteActivity ").append(this);
        OfflineActionLog.d();
        AmapNaviPage.getInstance().exitRouteActivity();
    }

    private void saveLoginInfo(String token) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        // The token is committed synchronously before listeners are told, so a listener reading
        // login_token_key sees the new value.
        sharePreference.put("login_token_key", token);
        sharePreference.commit();
        IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
        // When the account bundle service is unavailable, push binding is skipped but listeners
        // are still notified.
        if (accountService != null) {
            accountService.bindPushService();
        }
        AccountStateDispatcher.getInstance().notifyLoginCompleteListeners(true);
    }

    private void clearLoginInfo() {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        // Logging out writes an empty string under login_token_key instead of removing the key.
        sharePreference.put("login_token_key", "");
        sharePreference.commit();
    }

    @AjxMethod("openUserLevelWebView")
    public void openUserLevelWebView() {
        // The URL comes from the config key user_level_url. This variant hides the page title by
        // overriding isShowTitle, whereas the check-in page keeps the default presenter.
        String url = ConfigerHelper.getInstance().getKeyValue("user_level_url");
        WebViewPageConfig config = new WebViewPageConfig(url);
        config.setWebViewPresenter(new BaseWebViewPresenter() {
            @Override
            public boolean isShowTitle() {
                return false;
            }
        });
        IWebViewService webViewService = BundleServiceManager.getInstance().getBundleService(IWebViewService.class);
        // Nothing opens when the web view bundle service is unavailable.
        if (webViewService != null) {
            webViewService.openWebViewPage(AMapPageUtil.getPageContext(), config);
        }
    }

    @AjxMethod("openUserCheckinWebView")
    public void openUserCheckinWebView() {
        String url = ConfigerHelper.getInstance().getKeyValue("user_checkin_url");
        WebViewPageConfig config = new WebViewPageConfig(url);
        config.setWebViewPresenter(new BaseWebViewPresenter());
        IWebViewService webViewService = BundleServiceManager.getInstance().getBundleService(IWebViewService.class);
        if (webViewService != null) {
            webViewService.openWebViewPage(AMapPageUtil.getPageContext(), config);
        }
    }

    @AjxMethod("onCancelLogin")
    public void onCancelLogin() {
        // Cancelling login also notifies the mobile-cancel listeners.
        AccountStateDispatcher.getInstance().notifyLoginCancelListeners();
        AccountStateDispatcher.getInstance().notifyMobileCancelListeners();
    }

    @AjxMethod("onCancelThirdPartyBind")
    public void onCancelThirdPartyBind(String type) {
        // The bind type is not used, and every bind-cancel listener is notified.
        AccountStateDispatcher.getInstance().notifyBindCancelListeners();
    }

    @AjxMethod("ajxToFaceDetectInit")
    public void ajxToFaceDetectInit() {
        RPSDKManager.getInstance(getNativeContext()).initialize(getNativeContext());
    }

    @AjxMethod("faceDetectRegister")
    public void faceDetectRegister(String token, JsFunctionCallback callback) {
        RPSDKManager rpsdkManager = RPSDKManager.getInstance(getNativeContext());
        // Each face request calls initialize itself before using the manager, rather than relying
        // on ajxToFaceDetectInit having run.
        rpsdkManager.initialize(getNativeContext());
        rpsdkManager.faceAuthenticate(token, callback);
    }

    @AjxMethod("faceDetectScan")
    public void faceDetectScan(String token, JsFunctionCallback callback) {
        RPSDKManager rpsdkManager = RPSDKManager.getInstance(getNativeContext());
        rpsdkManager.initialize(getNativeContext());
        rpsdkManager.verify(token, callback);
    }

    @AjxMethod("loginCP")
    public void loginCP(String yyEid, JsFunctionCallback callback) {
        // When free space is low, the call stops after a long toast and the JS callback is never
        // invoked.
        if (DataFreeChecker.getInstances(getNativeContext()).reCheckDataFreeSpaceLow(getNativeContext())) {
            ToastHelper.showLongToast("设备储存空间不足，请清理空间后重试");
            return;
        }
        ApplicationUtil.saveYyEid(yyEid);
        // The login CP state is reset to 0 and both upgrade directories are checked before the
        // upgrade check runs with the JS callback.
        Ajx3MultiCPSPUtil.setLoginCPState(AMapPageUtil.getAppContext(), 0);
        Ajx3UpgradeManager manager = Ajx3UpgradeManager.getInstance();
        AjxFileUtils.existDir(manager.getBaseDir());
        AjxFileUtils.existDir(manager.getCPDiffDir());
        manager.reCheckUpgrade(callback, AMapPageFramework.getMvpActivityContext());
    }

    @AjxMethod(value = "getLoginCPState", invokeMode = "sync")
    public int getLoginCPState() {
        return Ajx3MultiCPSPUtil.getLoginCPState(AMapPageUtil.getAppContext());
    }

    @AjxMethod("logoutCP")
    public void logoutCP() {
        // The state check for the download page happens before Ajx3MultiCPSPUtil.clearCpData is
        // called below.
        Ajx3UpgradeManager.getInstance().cancelUpgradeCP();
        clearLoginInfo();
        ApplicationUtil.clearMultCpData();
        IPageContext pageContext = AMapPageUtil.getPageContext();
        PageBundle bundle = new PageBundle();
        // The bundle carries a null call_back_info and only_load_no_down set to 1; the page starts
        // only when a page context exists and the login CP state is 1.
        bundle.putObject("call_back_info", null);
        bundle.putInt("only_load_no_down", 1);
        if (pageContext != null && Ajx3MultiCPSPUtil.getLoginCPState(getNativeContext()) == 1) {
            pageContext.startPage(NativeDownLoadPage.class, bundle);
        }
        Ajx3MultiCPSPUtil.clearCpData();
        // Switches CP mode off; both loading callbacks are empty, so nothing here reacts when
        // loading progresses or succeeds.
        Ajx3UpgradeManager.getInstance().cpSwitch(false, new Ajx3UpgradeManager.LoadingCP() {
            @Override
            public void loadingSucceed() {
            }

            @Override
            public void loadingFile() {
            }
        });
    }

    @AjxMethod("shangTangFinish")
    public void shangTangFinish() {
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("action", "shangTangFinish");
        valueMap.put("isStart", String.valueOf(isStart));
        // Logs every call together with the current isStart value before checking it.
        OfflineActionLog.a("native", "stfacesdk", valueMap);
        // A finish with no preceding scan, or a second finish in a row, only logs.
        if (isStart) {
            isStart = false;
            IJsPage mJsPage = getContext().getJsPage();
            if (mJsPage instanceof Ajx3Page) {
                ShangTangManager.getInstance().finish((Ajx3Page) mJsPage);
            }
        }
    }

    @AjxMethod("shangTangFaceScan")
    public void shangTangFaceScan(String faceVerify, String faceConfig, JsFunctionCallback callback) {
        isStart = true;
        ShangTangManager.getInstance().setJsCallback(callback);
        IJsPage mJsPage = getContext().getJsPage();
        // ShangTangManager starts only when the module's JS page is an Ajx3Page; otherwise isStart
        // is still set and the callback is still stored.
        if (mJsPage instanceof Ajx3Page) {
            ShangTangManager.getInstance().start((Ajx3Page) mJsPage, faceConfig);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Not an AjxMethod; activity results that reach this module are passed straight to
        // ShangTangManager.
        ShangTangManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
