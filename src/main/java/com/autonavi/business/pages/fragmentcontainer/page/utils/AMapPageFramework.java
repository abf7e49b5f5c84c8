package com.autonavi.business.pages.fragmentcontainer.page.utils;

import com.autonavi.business.pages.mvp.MvpActivityContext;

/**
 * Holds the page stack of the activity that hosts the pages now.
 */
public final class AMapPageFramework {

    /**
     * Null until a host sets it; AMapPageUtil then returns null from every query.
     */
    private static MvpActivityContext sMvpActivityContext;

    private AMapPageFramework() {
    }

    public static void setMvpActivityContext(MvpActivityContext context) {
        sMvpActivityContext = context;
    }

    public static MvpActivityContext getMvpActivityContext() {
        return sMvpActivityContext;
    }
}
