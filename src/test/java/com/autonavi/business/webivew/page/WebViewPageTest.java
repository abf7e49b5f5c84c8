/*
 * Drives the web view page from a launched main screen. Each test starts from the level page that
 * a script page opens through the account module. The tests make its load fail by calling the web
 * view client's error callback directly. They then check three things: the error page takes the
 * failed page's place on the stack, refresh brings back a new web view page loading the same url,
 * and with no active network refresh leaves the error page up while tapping its text closes it.
 */
package com.autonavi.business.webivew.page;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** A web page opened by a script page loads; a load failure shows the error page, which reloads it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewPageTest {
    /**
     * The url the account module's level call is expected to load; failLoad reports its error
     * against this same url.
     */
    private static final String LEVEL_URL = "http://127.0.0.1:8090/h5/user/level.html";

    @Before
    public void setUp() {
        openLevelPage();
    }

    /** The main screen's script page opens the user level web page; returns it. */
    public static WebViewPage openLevelPage() {
        // A script page must be on top before the module call, because the call runs in the script
        // context of the top page.
        Screens.openMainScreen();
        Screens.openScriptPage("path://x/page.js");
        Ajx.getInstance().invokeModuleMethod(((Ajx3Page) AMapPageUtil.getPageContext()).getAjxView().getAjxContext(),
                "account", "openUserLevelWebView");
        // Runs queued main-looper work so the web view page is on top before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebViewPage) AMapPageUtil.getPageContext();
    }

    private static void failLoad(WebViewPage page) {
        WebView web = page.getWebView();
        // The client's error callback is called directly, as the web view would call it when a
        // load fails; the page sees this code, description and url.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host unreachable", LEVEL_URL);
    }

    @Test
    public void loadFailureShowsErrorPageAndRefreshReloads() {
        WebViewPage page = (WebViewPage) AMapPageUtil.getPageContext();
        assertEquals(LEVEL_URL, shadowOf(page.getWebView()).getLastLoadedUrl());
        int depth = AMapPageUtil.getPagesStacks().size();

        failLoad(page);
        WebErrorPage error = (WebErrorPage) AMapPageUtil.getPageContext();
        assertFalse(page.isAlive());
        // Equal depth means the error page replaced the web view page rather than being pushed
        // over it.
        assertEquals(depth, AMapPageUtil.getPagesStacks().size());

        error.findViewById(R.id.refresh_btn).performClick();
        WebViewPage again = (WebViewPage) AMapPageUtil.getPageContext();
        assertEquals(LEVEL_URL, shadowOf(again.getWebView()).getLastLoadedUrl());
        assertEquals(depth, AMapPageUtil.getPagesStacks().size());
    }

    @Test
    public void refreshWithoutNetworkKeepsErrorPageAndBackClosesIt() {
        failLoad((WebViewPage) AMapPageUtil.getPageContext());
        WebErrorPage error = (WebErrorPage) AMapPageUtil.getPageContext();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, refresh is expected not to reload, so the same error page
        // object stays on top.
        shadowOf(cm).setActiveNetworkInfo(null);

        error.findViewById(R.id.refresh_btn).performClick();
        assertSame(error, AMapPageUtil.getPageContext());

        error.findViewById(R.id.web_error_text).performClick();
        assertFalse(error.isAlive());
        // Closing the error page leaves the script page from setUp on top, because the failed web
        // view page is already gone from the stack.
        assertEquals(Ajx3Page.class, AMapPageUtil.getPageContext().getClass());
    }
}
