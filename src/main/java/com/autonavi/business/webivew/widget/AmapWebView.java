package com.autonavi.business.webivew.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.autonavi.widget.webview.inner.SafeWebView;

/**
 * The app's web view: a frame holding the safe web view that loads the pages.
 */
public class AmapWebView extends FrameLayout {

    private final SafeWebView mWebView;

    public AmapWebView(Context context) {
        super(context);
        mWebView = new SafeWebView(context);
        // Scripts are on for every page this view loads; WebViewPage relies on it for
        // JavaScriptMethods.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A default client, which callers such as WebViewPage replace.
        mWebView.setWebViewClient(new SafeWebView.WebViewClientEx());
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The web view that loads the pages. */
    public WebView getCurrentWebView() {
        return mWebView;
    }
}
