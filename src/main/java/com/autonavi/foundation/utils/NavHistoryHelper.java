package com.autonavi.foundation.utils;

import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.foundation.common.IPageContext;

/**
 * Keeps the trail of pages the user went through, in the crash log.
 */
public class NavHistoryHelper {
    public static void FragmentNav(IPageContext page) {
        if (page != null) {
            // Only the class's simple name is logged, so two pages of one class look the same.
            CrashLogRecorder.recordLog("nav: " + page.getClass().getSimpleName());
        }
    }
}
