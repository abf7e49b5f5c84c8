/*
 * Opens the main screen, sends it deep links and checks which script page ends up on top. A link
 * started from inside the app is handled by the main screen itself. A link arriving as a new
 * intent with sourceApplication opens only after a delay. An unknown link shows a toast and leaves
 * the current page as it was.
 */
package com.autonavi.business.scheme;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links: a changxingyyd:// link reaching the main screen opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class IntentControllerTest {
    private ActivityController<NewMapActivity> controller;

    @Before
    public void setUp() {
        controller = Screens.openMainScreen();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Throws ClassCastException when the top page is not a script page.
     */
    private static Ajx3Page page() {
        return (Ajx3Page) AMapPageUtil.getPageContext();
    }

    @Test
    public void linkInsideTheAppOpensItsPageWithoutLeavingTheApp() {
        NewMapActivity main = controller.get();
        // The data parameter is URL-encoded JSON, here {"id":42}.
        main.startActivity(link("changxingyyd://ajx?path=path://order/detail.page.js&data=%7B%22id%22%3A42%7D"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("path://order/detail.page.js", page().getAjx3Url());
        // Robolectric records no started activity, so the link never left NewMapActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void linkFromAnotherAppIsDispatchedAfterItsDelayAndUnknownLinksSaySo() {
        controller.newIntent(link("changxingyyd://ajx?path=path://order/list.page.js&sourceApplication=partner"));
        // After 400 ms the page has not opened, and 200 ms later (600 ms in all) it has. The
        // dispatch delay therefore lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(AMapPageUtil.getPageContext() instanceof Ajx3Page
                && "path://order/list.page.js".equals(page().getAjx3Url()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("path://order/list.page.js", page().getAjx3Url());

        // A link with no known handler shows the toast and leaves the order-list page on top.
        controller.get().startActivity(link("changxingyyd://wallet/recharge?amount=50"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains("当前版本暂不支持打开该链接"));
        assertEquals("path://order/list.page.js", page().getAjx3Url());
    }
}
