/*
 * Adds a transparent, full-size web view on top of the content of the page's activity and loads
 * the url in it. show() builds and adds the view, and dismiss() takes it out and destroys it. The
 * field mWebView records whether the layer is up.
 */
package com.autonavi.business.webivew.page;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.autonavi.foundation.common.IPageContext;

/**
 * A web page with a see-through background laid over the whole activity of the page.
 */
public class TransparentWebViewLayer implements ITransparentViewLayer {

    private final IPageContext mPageContext;
    private final String mUrl;
    private WebView mWebView;

    public TransparentWebViewLayer(IPageContext pageContext, String url) {
        mPageContext = pageContext;
        mUrl = url;
    }

    @Override
    public void show() {
        Activity activity = mPageContext.getActivity();
        // A second show() while the layer is up does nothing, so at most one web view is ever
        // added. A page with no activity also does nothing.
        if (mWebView != null || activity == null) {
            return;
        }
        mWebView = new WebView(activity);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient());
        // The activity's content frame holds all its views, so adding the web view here with
        // MATCH_PARENT lays it over the whole content.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void dismiss() {
        // Clearing the field after destroy lets a later show() build a fresh web view. Calling
        // dismiss() twice does nothing.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
