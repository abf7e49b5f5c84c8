/*
 * Handles a web page's request for the signed-in user's profile and answers through the page's
 * JavaScript callback. The reply is a JSON object echoing the request's "extra" and the callback's
 * action, plus a "content" section taken from the account service's user info. With onlyGetId set
 * to 1, or when a login token already exists, it replies at once; otherwise it opens the login
 * page and replies when that flow completes or is cancelled, moving to the main thread first.
 * After a successful login it can also open a page named by loginBackToPage.
 */
package com.autonavi.jsaction.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.jsaction.JavaScriptMethods;
import com.autonavi.jsaction.JsAction;
import com.autonavi.jsaction.JsCallback;
import com.autonavi.services.account.api.IAccountService;
import com.autonavi.services.account.api.ILoginAndBindListener;
import com.autonavi.utils.CatchExceptionUtil;
import com.autonavi.utils.os.UiExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoAction extends JsAction {

    @Override
    public void doAction(JSONObject jsonObject, final JsCallback callback) {
        final JavaScriptMethods js = this.getJsMethods();
        // Without a bound page there is nowhere to send the reply, so the request is dropped.
        if (js == null)
            return;

        try {
            JSONObject extra = jsonObject.optJSONObject("extra");
            final JSONObject params = new JSONObject();
            params.put("extra", extra);
            params.put("_action", callback._action);
            String loginBackToPage = null;
            if (jsonObject.has("loginBackToPage")) {
                loginBackToPage = jsonObject.optString("loginBackToPage");
            }

            // onlyGetId为1时不拉起登录, 直接返回当前用户信息
            int onlyGetId = jsonObject.optInt("onlyGetId");
            IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
            // If the account service is missing, the method returns without ever invoking the
            // callback.
            if (accountService == null) {
                return;
            }
            String token = accountService.getLoginToken();

            // onlyGetId 1 replies without checking the token, so no login page is ever shown on
            // this path.
            if (onlyGetId == 1) {
                addUserInfoToResult(params);
                js.callJs(callback.callback, params.toString());
            } else {
                if (TextUtils.isEmpty(token)) {
                    // No reply is sent here; it is deferred to the login listener set up in
                    // startLogin.
                    startLogin(callback, jsonObject, loginBackToPage);
                } else {
                    addUserInfoToResult(params);
                    js.callJs(callback.callback, params.toString());
                }
            }

        } catch (Exception e) {
            CatchExceptionUtil.normalPrintStackTrace(e);
        }
    }

    public void startLogin(final JsCallback resParam, final JSONObject jsonObject, final String reloadUrl) {
        // The request's extra is captured now so the later reply carries the same value.
        final JSONObject extra = jsonObject.optJSONObject("extra");
        ILoginAndBindListener listener = new ILoginAndBindListener() {
            @Override
            public void onComplete(boolean isLoginSuc) {
                notifyJsLoginResultOnMainThread(extra, resParam, reloadUrl, isLoginSuc);
            }

            @Override
            public void loginOrBindCancel() {
                // Cancelling is reported as a failed login, so the page gets a reply whichever way
                // the login page reports back.
                notifyJsLoginResultOnMainThread(extra, resParam, reloadUrl, false);
            }
        };
        IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
        if (accountService != null) {
            accountService.openLoginHomePage(getJsMethods().mPageContext, listener);
        }
    }


    private void notifyJsLoginResultOnMainThread(final JSONObject extra, final JsCallback resParam, final String reloadUrl, final boolean isLoginSuc) {
        Looper myLooper = Looper.myLooper();
        // The login listener may be called off the main thread; the reply is then posted to the UI
        // thread, and run directly when already on it.
        if (myLooper != Looper.getMainLooper()) {
            UiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    notifyJsLoginResult(extra, resParam, reloadUrl, isLoginSuc);
                }
            });
        } else {
            notifyJsLoginResult(extra, resParam, reloadUrl, isLoginSuc);
        }
    }

    private void notifyJsLoginResult(JSONObject extra, JsCallback resParam, final String reloadUrl, final boolean isLoginSuc) {
        final JavaScriptMethods js = this.getJsMethods();
        if (js == null)
            return;

        IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
        if (accountService == null) {
            return;
        }

        JSONObject params = new JSONObject();

        try {
            if (isLoginSuc) {
                // Only after a successful login with a non-empty reloadUrl: the path is turned
                // into a scheme URI, the intent is tagged with an owner extra, and it is started
                // before the reply is sent.
                if (!TextUtils.isEmpty(reloadUrl)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("changxingyyd://" + reloadUrl));
                    intent.putExtra("owner", "from_owner");
                    DoNotUseTool.startScheme(intent);
                }
                params.put("extra", extra);
                params.put("_action", resParam._action);
                addUserInfoToResult(params);
                js.callJs(resParam.callback, params.toString());
            } else {
                // A failed or cancelled login sends the same shape of reply, with content
                // reflecting whatever user info the service still holds.
                params.put("extra", extra);
                params.put("_action", resParam._action);
                addUserInfoToResult(params);
                js.callJs(resParam.callback, params.toString());
            }
        } catch (Exception e) {
            CatchExceptionUtil.normalPrintStackTrace(e);
        }
    }

    private void addUserInfoToResult(JSONObject params) {
        IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
        if (accountService == null) {
            return;
        }
        String userInfo = accountService.getUserInfo();
        if (userInfo != null) {
            try {
                JSONObject userInfoJson = new JSONObject(userInfo);
                JSONObject contentJson;
                // Package type 1 selects the "driver" section and any other type the "passenger"
                // section; invalid user-info JSON or a missing section throws JSONException, which
                // is caught and leaves "content" unset.
                if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                    contentJson = userInfoJson.getJSONObject("driver");
                } else {
                    contentJson = userInfoJson.getJSONObject("passenger");
                }
                if (contentJson != null) {
                    params.put("content", contentJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
