package com.autonavi.business.webivew.api;

import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.page.ITransparentViewLayer;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;

/**
 * The web view bundle's service: opens web pages from any page.
 */
public interface IWebViewService {

    /**
     * pageContext is the page that opens the web page; config gives its url and how it shows.
     */
    void openWebViewPage(IPageContext pageContext, PageBundle pageBundle, WebViewPageConfig config);

    void openWebViewPage(IPageContext pageContext, WebViewPageConfig config);

    void openWebViewPageForResult(IPageContext pageContext, WebViewPageConfig config, int requestCode);

    boolean isWebViewPage(IPageContext pageContext);

    /** Shows the url in a see-through layer over the page; null when nothing can be shown. */
    ITransparentViewLayer showTransparentViewLayer(IPageContext pageContext, String url);
}
