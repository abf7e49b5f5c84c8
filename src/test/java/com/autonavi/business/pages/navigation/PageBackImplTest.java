/*
 * Checks back navigation to a script page named by a scheme, and how pages show beneath a dialog
 * page. setUp opens the main screen and stacks three script pages: orders, detail and pay. It
 * idles the main looper after each one so that page is on top before it is read back. Each test
 * therefore starts with pay on top.
 */
package com.autonavi.business.pages.navigation;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.Ajx3DialogPage;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page back: back down the stack to the script page a scheme names. */
@RunWith(RobolectricTestRunner.class)
public class PageBackImplTest {
    private ActivityController<NewMapActivity> screen;
    /**
     * Kept for identity checks after back navigation: orders should become the top page and detail
     * should no longer be alive.
     */
    private AbstractBasePage orders;
    private AbstractBasePage detail;

    @Before
    public void setUp() {
        screen = Screens.openMainScreen();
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
        // The scheme is the AJX_SCHEME prefix followed by the URL-encoded page URL. back pops the
        // pages above orders, so detail is torn down.
        String scheme = PageBackScheme.AJX_SCHEME + URLEncoder.encode("path://x/orders.page.js");
        assertTrue(new PageBackImpl().back(Collections.singletonList(scheme), AMapPageUtil.getPageContext()));
        assertSame(orders, AMapPageUtil.getPageContext());
        assertFalse(detail.isAlive());
    }

    @Test
    public void unknownPageLeavesStackAlone() {
        AbstractBasePage top = AMapPageUtil.getPageContext();
        String scheme = PageBackScheme.AJX_SCHEME + URLEncoder.encode("path://x/none.page.js");
        // A URL that matches no page on the stack makes back return false and leaves the top page
        // where it was.
        assertFalse(new PageBackImpl().back(Collections.singletonList(scheme), top));
        assertSame(top, AMapPageUtil.getPageContext());
    }

    @Test
    public void opaquePageOverDialogPageHidesThePagesBelow() {
        AbstractBasePage pay = AMapPageUtil.getPageContext();
        Intent intent = new Intent(screen.get(), NewMapActivity.class);
        intent.putExtra(NewMapActivity.INTENT_EXTRA_AJX_URI, "path://x/tip.page.js");
        intent.putExtra(NewMapActivity.INTENT_EXTRA_AJX_DATA, "{\"isDialogPage\":\"true\"}");
        // Sent as a new intent to the main screen, isDialogPage in the data pushes a dialog page,
        // and pay stays visible beneath it.
        screen.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AMapPageUtil.getPageContext() instanceof Ajx3DialogPage);
        assertEquals(View.VISIBLE, pay.getPageView().getVisibility());

        // An ordinary page pushed over the dialog page hides pay and returns it to the created
        // state.
        open("path://x/receipt.page.js");
        assertEquals(View.GONE, pay.getPageView().getVisibility());
        assertEquals(AbstractBasePage.STATE_CREATED, pay.getState());
    }
}
