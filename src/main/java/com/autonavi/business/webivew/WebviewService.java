/*
 * Opens WebViewPage by storing a WebViewPageConfig under the "h5_config" key of a PageBundle and
 * starting the page from the given page context, either plainly or for a result. After each start,
 * the current top activity gets onAjxShow() if it is an IAjxActivity. The service also tells
 * whether a page context is a WebViewPage, and it creates and shows a TransparentWebViewLayer for
 * a URL. A null argument makes the open calls do nothing and makes the layer call return null.
 */
package com.autonavi.business.webivew;

import android.app.Activity;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.IAjxActivity;
import com.autonavi.business.webivew.api.IWebViewService;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.page.ITransparentViewLayer;
import com.autonavi.business.webivew.page.TransparentWebViewLayer;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.business.wing.WingBundleService;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;

public class WebviewService extends WingBundleService implements IWebViewService {

    @Override
    public void openWebViewPage(IPageContext iPageContext, PageBundle pageBundle, WebViewPageConfig webViewPageConfig) {
        // All three arguments must be non-null; otherwise the call silently does nothing. The
        // config is written into the caller's own bundle, not into a new one.
        if (iPageContext != null && pageBundle != null && webViewPageConfig != null){
            pageBundle.putObject("h5_config", webViewPageConfig);
            iPageContext.startPage(WebViewPage.class, pageBundle);
            // The top activity is read after startPage, so the notification goes to whichever
            // activity is on top at that moment; activities of other types are skipped.
            Activity activity = AMapAppGlobal.getTopActivity();
            if (activity instanceof IAjxActivity) {
                ((IAjxActivity) activity).onAjxShow();
            }
        }
    }

    @Override
    public void openWebViewPage(IPageContext iPageContext, WebViewPageConfig webViewPageConfig) {
        if (iPageContext != null && webViewPageConfig != null){
            PageBundle pageBundle = new PageBundle();
            pageBundle.putObject("h5_config", webViewPageConfig);
            iPageContext.startPage(WebViewPage.class, pageBundle);
            Activity activity = AMapAppGlobal.getTopActivity();
            if (activity instanceof IAjxActivity) {
                ((IAjxActivity) activity).onAjxShow();
            }
        }
    }

    @Override
    public void openWebViewPageForResult(IPageContext iPageContext,
            WebViewPageConfig webViewPageConfig, int resultCode) {
        if (iPageContext != null && webViewPageConfig != null){
            PageBundle pageBundle = new PageBundle();
            pageBundle.putObject("h5_config", webViewPageConfig);
            // resultCode is handed unchanged to startPageForResult.
            iPageContext.startPageForResult(WebViewPage.class, pageBundle, resultCode);
            Activity activity = AMapAppGlobal.getTopActivity();
            if (activity instanceof IAjxActivity) {
                ((IAjxActivity) activity).onAjxShow();
            }
        }
    }

    @Override
    public boolean isWebViewPage(IPageContext iPageContext) {
        return iPageContext instanceof WebViewPage;
    }

    @Override
    public ITransparentViewLayer showTransparentViewLayer(IPageContext pageContext, String url) {
        // TextUtils.isEmpty is true for both null and "", so either case returns null and callers
        // must check the result.
        if (!TextUtils.isEmpty(url) && pageContext != null) {
            TransparentWebViewLayer transparentWebViewLayer = new TransparentWebViewLayer(pageContext, url);
            transparentWebViewLayer.show();
            return transparentWebViewLayer;
        }
        return null;
    }
}
