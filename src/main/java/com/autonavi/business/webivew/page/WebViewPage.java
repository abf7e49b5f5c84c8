package com.autonavi.business.webivew.page;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.presenter.BaseWebViewPresenter;

/**
 * A page that shows a web page: the WebViewPageConfig under the argument "h5_config" gives the
 * url and whether a title bar (showing the web page's title) sits above it. Back goes back in
 * the web history first.
 */
public class WebViewPage extends AbstractBasePage<BaseWebViewPresenter> {

    public static final String KEY_CONFIG = "h5_config";

    private WebView mWebView;
    private TextView mTitleView;

    @Override
    protected BaseWebViewPresenter createPresenter() {
        Object config = getArguments() != null ? getArguments().getObject(KEY_CONFIG) : null;
        return config instanceof WebViewPageConfig ? ((WebViewPageConfig) config).getWebViewPresenter()
                : new BaseWebViewPresenter();
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (mPresenter.isShowTitle()) {
            mTitleView = new TextView(context);
            mTitleView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            mTitleView.setPadding(padding, padding, padding, padding);
            root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mTitleView != null) {
                    mTitleView.setText(title);
                }
            }
        });
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        Object config = getArguments().getObject(KEY_CONFIG);
        if (config instanceof WebViewPageConfig && ((WebViewPageConfig) config).getUrl() != null) {
            mWebView.loadUrl(((WebViewPageConfig) config).getUrl());
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onHardwareBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
