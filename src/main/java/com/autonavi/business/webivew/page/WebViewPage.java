/*
 * Builds the page's layout in onCreate: an optional title TextView, then the web view filling the
 * rest of the page. The presenter comes from the config and decides whether the title shows. Title
 * updates reach the TextView through the chrome client. A load error makes the page hand the same
 * config to WebErrorPage and finish. The hardware back key pops web history before it closes the
 * page.
 */
package com.autonavi.business.webivew.page;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.presenter.BaseWebViewPresenter;
import com.autonavi.business.webivew.widget.AmapWebView;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.jsaction.JavaScriptMethods;
import com.autonavi.widget.webview.inner.SafeWebView;

/**
 * A page that shows a web page: the WebViewPageConfig under the argument "h5_config" gives the
 * url and whether a title bar (showing the web page's title) sits above it. Back goes back in
 * the web history first. The page's scripts reach the app's JS actions through JavaScriptMethods.
 * When the page fails to load, the error page (WebErrorPage, with the same
 * config) takes this page's place.
 */
public class WebViewPage extends AbstractBasePage<BaseWebViewPresenter> {

    public static final String KEY_CONFIG = "h5_config";

    private WebView mWebView;
    private TextView mTitleView;

    @Override
    protected BaseWebViewPresenter createPresenter() {
        // With no arguments or no config of the right type, the page falls back to a default
        // presenter, which shows a title.
        Object config = getArguments() != null ? getArguments().getObject(KEY_CONFIG) : null;
        return config instanceof WebViewPageConfig ? ((WebViewPageConfig) config).getWebViewPresenter()
                : new BaseWebViewPresenter();
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Without a title bar, mTitleView stays null, so onReceivedTitle further down has to check
        // it.
        if (mPresenter.isShowTitle()) {
            mTitleView = new TextView(context);
            mTitleView.setGravity(Gravity.CENTER);
            // 12 density-independent units in pixels. For example, a density of 2.0 gives 24 px of
            // padding on every side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            mTitleView.setPadding(padding, padding, padding, padding);
            root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        AmapWebView amapWebView = new AmapWebView(context);
        mWebView = amapWebView.getCurrentWebView();
        // This replaces the client AmapWebView set, so every load error reported here leads to
        // showErrorPage.
        mWebView.setWebViewClient(new SafeWebView.WebViewClientEx() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorPage();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mTitleView != null) {
                    mTitleView.setText(title);
                }
            }
        });
        // Scripts in the loaded page call into the app through this object, under the name
        // JavaScriptMethods.NAME.
        mWebView.addJavascriptInterface(new JavaScriptMethods(this, mWebView), JavaScriptMethods.NAME);
        // Height 0 with weight 1 makes the web view take all the height left under the title bar,
        // or the whole page when there is none.
        root.addView(amapWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        Object config = getArguments().getObject(KEY_CONFIG);
        // A config without a url leaves the web view empty rather than loading anything.
        if (config instanceof WebViewPageConfig && ((WebViewPageConfig) config).getUrl() != null) {
            mWebView.loadUrl(((WebViewPageConfig) config).getUrl());
        }
    }

    private void showErrorPage() {
        // An error can be reported after the page has closed, and then no error page is opened.
        if (!isAlive()) {
            return;
        }
        PageBundle bundle = new PageBundle();
        // The same config object is passed on, so the error page sees the same url and presenter.
        bundle.putObject(KEY_CONFIG, getArguments().getObject(KEY_CONFIG));
        startPage(WebErrorPage.class, bundle);
        // Finishing this page lets the error page take its place instead of stacking over it.
        finish();
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onHardwareBack() {
        // Back steps through the web history first. Only at its first entry does it close the
        // page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed together with the page.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
