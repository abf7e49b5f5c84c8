package com.autonavi.jsaction;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.autonavi.foundation.common.IPageContext;
import com.autonavi.jsaction.action.GetUserInfoAction;
import com.autonavi.jsaction.auth.JsAuthorizeManager;

import org.json.JSONObject;

/**
 * The bridge between a web page and the app's JS actions, added to the page's web view under
 * NAME. The page calls send('{"action": name, "callback": fn, "_action": tag, ...}'); the action
 * answers by calling fn(result) in the page. Only pages on an authorized host (JsAuthorizeManager)
 * get their actions run; the message is handled on the main thread.
 */
public class JavaScriptMethods {

    public static final String NAME = "jsInterface";

    public final IPageContext mPageContext;
    private final WebView mWebView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public JavaScriptMethods(IPageContext pageContext, WebView webView) {
        mPageContext = pageContext;
        mWebView = webView;
    }

    /** The action named in the message, or null when the app has none by that name. */
    private static JsAction newAction(String name) {
        if ("getUserInfo".equals(name)) {
            return new GetUserInfoAction();
        }
        return null;
    }

    @JavascriptInterface
    public void send(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    send(message);
                }
            });
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            JsAction action = newAction(json.optString("action"));
            if (action != null && JsAuthorizeManager.isAuthorized(mWebView.getUrl())) {
                action.setJsMethods(this);
                action.doAction(json, new JsCallback(json.optString("callback"), json.optString("_action")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Calls the page's function with the JSON text, on the main thread. */
    public void callJs(String callback, String params) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        final String script = callback + "(" + params + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.evaluateJavascript(script, null);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
