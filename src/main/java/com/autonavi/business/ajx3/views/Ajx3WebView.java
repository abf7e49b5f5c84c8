/*
 * Wraps the app's web view as an Ajx node view. Property, size, style and attribute calls are
 * passed straight to an Ajx3WebViewProperty built over this view. An inner client tracks whether
 * loading the current page raised an error. When the page finishes, it fires either "onerror" or
 * "onload" to script for this view's node id.
 */
package com.autonavi.business.ajx3.views;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.autonavi.business.webivew.widget.AmapWebView;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;
import com.autonavi.widget.webview.inner.SafeWebView;

public class Ajx3WebView extends AmapWebView implements ViewExtension {

    private static final String TAG = "Ajx3WebView";
    /**
     * Created in the constructor, so every delegate method below can rely on it being non-null.
     */
    protected BaseProperty mAttribute;
    private IAjxContext mAjxContext;
    private Ajx3WebViewClient mAjx3WebViewClient;

    public Ajx3WebView(@NonNull IAjxContext context) {
        super(context.getNativeContext());
        mAjxContext = context;
        mAttribute = new Ajx3WebViewProperty(this, context);
        mAjx3WebViewClient = new Ajx3WebViewClient();
        // The client is installed on the inner web view returned by getCurrentWebView.
        getCurrentWebView().setWebViewClient(mAjx3WebViewClient);
        getCurrentWebView().setHorizontalScrollBarEnabled(false);
        getCurrentWebView().setVerticalScrollBarEnabled(false);
    }

    @Override
    public BaseProperty getProperty() {
        return mAttribute;
    }

    @Override
    public void bind(AjxDomNode node) {
        mAttribute.bind(node);
    }

    @Override
    public void bindStrictly(long newNodeId){
        mAttribute.bindStrictly(newNodeId);
    }

    @Override
    public void updateDiffProperty() {
        mAttribute.updateDiffProperty();
    }

    @Override
    public void setSize(String key, float value, boolean tryNew, boolean apply, boolean recursion, boolean base) {
        mAttribute.updateSize(key, value, tryNew, apply, recursion, base);
    }

    @Override
    public float getSize(String key) {
        return mAttribute.getSize(key);
    }

    @Override
    public void setStyle(int attrSet, int attrId, Object value, boolean tryNew, boolean apply, boolean inheritable, boolean isLayout) {
        mAttribute.updateStyle(attrSet, attrId, value, tryNew, apply, inheritable, isLayout);
    }

    @Override
    public Object getStyle(int styleType) {
        return mAttribute.getStyle(styleType);
    }

    @Override
    public void setAttribute(String key, Object value, boolean forAll, boolean apply, boolean recursion, boolean base) {
        mAttribute.updateAttribute(key, value, forAll, apply, recursion, base);
    }

    @Override
    public Object getAttribute(String id) {
        return mAttribute.getAttribute(id);
    }

    private void invokeJsError() {
        // Fires with no parameters, keyed by this view's node id in the DOM tree.
        mAjxContext.invokeJsEvent("onerror", mAjxContext.getDomTree().getNodeId(this), null, null);
    }

    private void invokeJsLoad() {
        mAjxContext.invokeJsEvent("onload", mAjxContext.getDomTree().getNodeId(this), null, null);
    }

    /**
     * Tracks a per-page error flag between the start and the finish of a load.
     */
    class Ajx3WebViewClient extends SafeWebView.WebViewClientEx {

        private boolean mReceiveError;

        private Ajx3WebViewClient() {}

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Cleared at each page start so an error from an earlier load does not mark the new
            // one as failed.
            mReceiveError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mReceiveError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the web view load every URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // An error reported at any point during the load turns the finish into "onerror"
            // instead of "onload".
            if (mReceiveError) {
                invokeJsError();
            } else {
                invokeJsLoad();
            }
        }
    }
}
