/*
 * Carries a web page's url together with the presenter that decides how the page shows; the
 * presenter is never null.
 */
package com.autonavi.business.webivew.config;

import com.autonavi.business.webivew.presenter.BaseWebViewPresenter;

/**
 * What a web page opens: its url and how it shows.
 */
public class WebViewPageConfig {

    private final String mUrl;
    private BaseWebViewPresenter mPresenter = new BaseWebViewPresenter();

    public WebViewPageConfig(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setWebViewPresenter(BaseWebViewPresenter presenter) {
        // A null presenter is replaced by a new default one, so getWebViewPresenter() always has
        // something to ask.
        mPresenter = presenter != null ? presenter : new BaseWebViewPresenter();
    }

    public BaseWebViewPresenter getWebViewPresenter() {
        return mPresenter;
    }
}
