package com.autonavi.business.ajx3.views;

import android.text.TextUtils;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.util.PathUtils;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

/**
 * Attributes of a web view element: "src" is the page to load (loaded again only when it changes).
 */
public class Ajx3WebViewProperty extends BaseProperty<Ajx3WebView> {
    private String mUrl;

    public Ajx3WebViewProperty(Ajx3WebView view, IAjxContext context) {
        super(view, context);
    }

    @Override
    protected void updateAttribute(String key, Object value) {
        if ("src".equals(key) && value instanceof String) {
            String url = PathUtils.preProcessUrl((String) value);
            // An empty url, or one equal to the last loaded after preprocessing, does not reload
            // the page.
            if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
                mUrl = url;
                mView.getCurrentWebView().loadUrl(url);
            }
        }
        // super receives every attribute, including "src".
        super.updateAttribute(key, value);
    }
}
