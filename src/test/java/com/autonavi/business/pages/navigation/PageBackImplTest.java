package com.autonavi.business.pages.navigation;

import android.Manifest;
import android.os.Looper;

import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.MapSharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .putBooleanValue("SP_FIRST_REQUESTED", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Screens.serveKeepAlive();
        Robolectric.buildActivity(NewMapActivity.class).setup();
        orders = open("path://x/orders.page.js");
        detail = open("path://x/detail.page.js");
        open("path://x/pay.page.js");
    }

    private static AbstractBasePage open(String url) {
        PageBundle bundle = new PageBundle();
        bundle.putString("url", url);
        AMapPageFramework.getMvpActivityContext().startPage(Ajx3Page.class, bundle);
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
