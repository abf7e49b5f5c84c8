package com.autonavi.business.pages.navigation;

import android.os.Looper;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page back: back down the stack to the script page a scheme names. */
@RunWith(RobolectricTestRunner.class)
public class PageBackImplTest {
    private AbstractBasePage orders;
    private AbstractBasePage detail;

    @Before
    public void setUp() {
        Screens.openMainScreen();
        orders = open("path://x/orders.page.js");
        detail = open("path://x/detail.page.js");
        open("path://x/pay.page.js");
    }

    private static AbstractBasePage open(String url) {
        Screens.openScriptPage(url);
        shadowOf(Looper.getMainLooper()).idle();
        return AMapPageUtil.getPageContext();
    }

    @Test
    public void backReturnsToTheNamedScriptPage() {
        String scheme = PageBackScheme.AJX_SCHEME + URLEncoder.encode("path://x/orders.page.js");
        assertTrue(new PageBackImpl().back(Collections.singletonList(scheme), AMapPageUtil.getPageContext()));
        assertSame(orders, AMapPageUtil.getPageContext());
        assertFalse(detail.isAlive());
    }

    @Test
    public void unknownPageLeavesStackAlone() {
        AbstractBasePage top = AMapPageUtil.getPageContext();
        String scheme = PageBackScheme.AJX_SCHEME + URLEncoder.encode("path://x/none.page.js");
        assertFalse(new PageBackImpl().back(Collections.singletonList(scheme), top));
        assertSame(top, AMapPageUtil.getPageContext());
    }
}
