package com.autonavi.business.pages.fragmentcontainer.page.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpActivityContext;
import com.autonavi.business.pages.mvp.MvpFramework;

import java.util.ArrayList;

/**
 * Reads the page stack of the current host activity from anywhere.
 */
public final class AMapPageUtil {

    private AMapPageUtil() {
    }

    /**
     * Every query goes through here, so all of them return null or do nothing while no activity
     * hosts pages.
     */
    private static MvpFramework framework() {
        MvpActivityContext context = AMapPageFramework.getMvpActivityContext();
        return context != null ? context.getPageFramework() : null;
    }

    /** The top page, or null when there is no page. */
    public static AbstractBasePage getPageContext() {
        MvpFramework framework = framework();
        return framework != null ? framework.getTopPage() : null;
    }

    /** The stack, bottom first, or null when no activity hosts pages. */
    public static ArrayList<IPageController> getPagesStacks() {
        MvpFramework framework = framework();
        return framework != null ? framework.getPagesStacks() : null;
    }

    /** The page at the index of the stack (0 is the bottom), or null. */
    public static AbstractBasePage getStackFragment(int index) {
        MvpFramework framework = framework();
        return framework != null ? framework.getPage(index) : null;
    }

    public static Context getAppContext() {
        // The application rather than the host, so it is there even when no activity hosts pages.
        return AMapAppGlobal.getApplication();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        MvpFramework framework = framework();
        if (framework != null) {
            framework.dispatchConfigurationChanged(newConfig);
        }
    }
}
