package com.autonavi.business.pages.navigation;

import android.text.TextUtils;

import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;

/**
 * Matches a native page: the page is of the class the page manifest gives for the scheme
 * without its query.
 */
public class PageBackNativeEqual implements IPageBackEqual {

    @Override
    public boolean isEqual(String scheme, IPageContext pageContext) {
        IPageManifest manifest = AMapServiceManager.getService(IPageManifest.class);
        // A null page, an empty scheme or no manifest service all count as no match.
        if (pageContext == null || TextUtils.isEmpty(scheme) || manifest == null) {
            return false;
        }
        // Only the text before the first '?' is looked up. The class must match exactly, so a
        // subclass page does not match.
        Class pageClass = manifest.getPage(scheme.split("\\?")[0]);
        return pageClass != null && pageClass == pageContext.getClass();
    }
}
