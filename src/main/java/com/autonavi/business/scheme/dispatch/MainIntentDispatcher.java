/*
 * Turns an app-scheme uri carried by an intent into a page start. Dispatch first rejects a null
 * intent, an opaque or host-less uri and a finishing activity. It then chooses the page class and
 * fills its bundle from the uri. Finally it opens the page through the current page context,
 * falling back to the activity's context. False means no page was opened.
 */
package com.autonavi.business.scheme.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.mvp.IMvpContext;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;

/**
 * Opens the page an app-scheme uri names. "scheme://ajx?path=P&data=D&pageid=I" opens the script
 * page P with data D; any other uri opens the page the page manifest gives for
 * "scheme://host/path", with the query parameters as string arguments.
 */
public class MainIntentDispatcher {

    private final Activity mActivity;

    public MainIntentDispatcher(Activity activity) {
        mActivity = activity;
    }

    public boolean dispatch(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        // Opaque uris such as "mailto:x" are not hierarchical, and getQueryParameter throws on
        // them, so this check must come before any query reads below.
        if (uri == null || !uri.isHierarchical() || TextUtils.isEmpty(uri.getHost()) || mActivity.isFinishing()) {
            return false;
        }
        PageBundle bundle = new PageBundle();
        Class<? extends IPageContext> pageClass;
        if ("ajx".equals(uri.getHost())) {
            String path = uri.getQueryParameter("path");
            // A script page without a path cannot be opened, so the uri is refused rather than
            // opening an empty page.
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            pageClass = Ajx3Page.class;
            bundle.putString("url", path);
            bundle.putObject("jsData", uri.getQueryParameter("data"));
            bundle.putString("pageId", uri.getQueryParameter("pageid"));
        } else {
            IPageManifest manifest = AMapServiceManager.getService(IPageManifest.class);
            String action = uri.getScheme() + "://" + uri.getHost() + (uri.getPath() != null ? uri.getPath() : "");
            pageClass = manifest != null ? manifest.getPage(action) : null;
            if (pageClass == null) {
                return false;
            }
            // For a repeated name, getQueryParameter returns the first value, so "k=1&k=2" stores
            // "1".
            for (String name : uri.getQueryParameterNames()) {
                bundle.putString(name, uri.getQueryParameter(name));
            }
        }
        IMvpContext context = AMapPageUtil.getPageContext();
        if (context == null) {
            context = AMapPageFramework.getMvpActivityContext();
        }
        // Neither a page context nor an activity context exists yet, so the uri is reported as
        // unhandled instead of being dropped silently.
        if (context == null) {
            return false;
        }
        context.startPage(pageClass, bundle);
        return true;
    }
}
