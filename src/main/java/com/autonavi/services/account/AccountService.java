package com.autonavi.services.account;

import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.wing.WingBundleService;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.LocalRes;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.minimap.connection.RemoteLog;
import com.autonavi.services.account.api.IAccountService;
import com.autonavi.services.account.api.ILoginAndBindListener;
import com.autonavi.services.account.network.AccountStateDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account bundle's service. The driver logs in on the scripts' home page, which hands the
 * token to the "account" module (ModuleAccount.onLogin); the token is kept under
 * "login_token_key" and an empty token means nobody is logged in.
 */
public class AccountService extends WingBundleService implements IAccountService {

    public static final String KEY_LOGIN_TOKEN = "login_token_key";

    @Override
    public String getLoginToken() {
        // The empty-string default is what marks "logged out" throughout this service.
        return new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .getStringValue(KEY_LOGIN_TOKEN, "");
    }

    /** {"driver" or "passenger" (the package's role): {"token", "tenantId"}}, null when logged out. */
    @Override
    public String getUserInfo() {
        String token = getLoginToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        try {
            JSONObject user = new JSONObject().put("token", token).put("tenantId", ApplicationUtil.getYyEid());
            // Any package type other than TYPE_DRIVER is reported as passenger.
            boolean driver = RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == RemotePackageConfig.TYPE_DRIVER;
            return new JSONObject().put(driver ? "driver" : "passenger", user).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void openLoginHomePage(IPageContext pageContext, ILoginAndBindListener listener) {
        // Registered even when no page opens; the listener then waits for the next login outcome.
        AccountStateDispatcher.getInstance().addLoginListener(listener);
        if (pageContext != null) {
            PageBundle bundle = new PageBundle();
            bundle.putString("url", LocalRes.AJX_HOME_PAGE);
            pageContext.startPage(Ajx3Page.class, bundle);
        }
    }

    /** Binds the push channel of this device to the logged-in account; nothing while logged out. */
    @Override
    public void bindPushService() {
        CloudPushService push = PushServiceFactory.getCloudPushService();
        String token = getLoginToken();
        if (push == null || TextUtils.isEmpty(token)) {
            return;
        }
        // The login token serves as the push account; the outcome is only logged.
        push.bindAccount(token, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                RemoteLog.log(android.util.Log.DEBUG, "PUSH", "bindAccount ok");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                RemoteLog.log(android.util.Log.WARN, "PUSH", "bindAccount failed " + errorCode + " " + errorMessage);
            }
        });
    }
}
