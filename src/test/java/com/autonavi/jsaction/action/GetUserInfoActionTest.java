/*
 * Sends a getUserInfo request through the web page's JavaScriptMethods bridge and checks what
 * reaches the page: with a login token the token goes back through the named callback together
 * with the request's _action; with an empty token the AJX home page opens and no script runs; on a
 * page whose host the test expects outside the authorized list no script runs.
 */
package com.autonavi.jsaction.action;

import android.os.Looper;
import android.webkit.WebView;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.webivew.page.WebViewPageTest;
import com.autonavi.foundation.utils.LocalRes;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.jsaction.JavaScriptMethods;
import com.autonavi.services.account.AccountService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page asks for the user's info through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class GetUserInfoActionTest {
    /**
     * "callback" names the page function that receives the answer; "_action" must be echoed back
     * in it.
     */
    private static final String ASK = "{\"action\":\"getUserInfo\",\"callback\":\"onUser\",\"_action\":\"u1\"}";
    private final MapSharePreference prefs = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
    private WebView web;

    @Before
    public void setUp() {
        // A fresh web view page for each test.
        web = WebViewPageTest.openLevelPage().getWebView();
    }

    private void ask() {
        ((JavaScriptMethods) shadowOf(web).getJavascriptInterface(JavaScriptMethods.NAME)).send(ASK);
        // The answer is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedInUserInfoGoesToThePageCallback() throws Exception {
        prefs.putStringValue(AccountService.KEY_LOGIN_TOKEN, "tk-7");
        ask();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The script is the failure message, so a wrong answer shows in full.
        assertTrue(script, script.startsWith("onUser("));
        // Strips "onUser(" and the closing ")" to leave the JSON argument.
        JSONObject answer = new JSONObject(script.substring("onUser(".length(), script.length() - 1));
        assertEquals("u1", answer.getString("_action"));
        assertEquals("tk-7", answer.getJSONObject("content").getString("token"));
    }

    @Test
    public void withoutTokenLoginOpensInsteadOfAnswer() {
        prefs.putStringValue(AccountService.KEY_LOGIN_TOKEN, "");
        ask();
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        // The page now on top is an Ajx3Page whose "url" argument is the home page.
        assertEquals(LocalRes.AJX_HOME_PAGE, ((Ajx3Page) AMapPageUtil.getPageContext()).getArguments().getString("url"));
    }

    @Test
    public void pageOnAnotherHostGetsNoUserInfo() {
        prefs.putStringValue(AccountService.KEY_LOGIN_TOKEN, "tk-7");
        // isAuthorized compares only the url's host against the loaded list, so a page on this
        // host gets no answer even with a token.
        web.loadUrl("http://ads.example.com/a.html");
        ask();
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }
}
