/*
 * Calls the account script module through the engine, either from the script service or from a
 * script page on a newly launched main screen. The helpers set up that context, call a module
 * method by name, and wait by sleeping and idling the main looper. The tests cover the login state
 * and the header it adds to requests, the user web pages, and face checks through the verify and
 * liveness hosts. They also cover operator (tenant) switching, which uses a local server on port
 * 8090 for bundle checks and downloads.
 */
package com.autonavi.services.account.ajx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.network.NetRequest;
import com.autonavi.business.ajx3.upgrade.NativeDownLoadPage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.LocalRes;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.services.account.api.IAccountService;
import com.autonavi.services.account.api.ILoginAndBindListener;
import com.autonavi.services.account.util.RpsdkPermissionActivity;
import com.realperson.sdk.RPVerify;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import stubserver.AjxBundleArea;
import stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The script module "account", called through the engine from the main screen's scripts. */
@RunWith(RobolectricTestRunner.class)
public class ModuleAccountTest {
    /**
     * The main activity from the latest launch; the scan and permission tests read the activities
     * it started.
     */
    private NewMapActivity main;

    /** A later launch (consent stored, permissions granted) shows the main screen. */
    private void launch() {
        // Consent and permissions are granted and keep-alive is served before setup, then queued
        // main-looper work is run.
        main = Screens.openMainScreen().get();
        idle();
    }

    /** The app's script service, where the driver package's scripts run. */
    private IAjxContext service() {
        launch();
        // The service context is looked up after launch, when the engine is expected to have
        // created it.
        return Ajx.getInstance().getServiceContext(LocalRes.AJX_SERVICE_PATH);
    }

    /** A script page opened on the main screen, as the app's scheme dispatch opens one. */
    private IAjxContext page() {
        launch();
        PageBundle bundle = new PageBundle();
        bundle.putString("url", "path://x/page.js");
        // The script page is pushed on the main activity's page stack, and its context is then
        // read from the top page, which must be the page just started.
        AMapPageFramework.getMvpActivityContext().startPage(Ajx3Page.class, bundle);
        idle();
        return ((Ajx3Page) AMapPageUtil.getPageContext()).getAjxView().getAjxContext();
    }

    private static Object call(IAjxContext ctx, String method, Object... args) {
        // Returns the module method's result as an Object, for example the int that
        // getLoginCPState gives.
        return Ajx.getInstance().invokeModuleMethod(ctx, "account", method, args);
    }

    /**
     * Up to 200 rounds of 50 ms, about ten seconds in all, idling the main looper after each
     * sleep, then asserts the condition.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginStoresTokenTellsListenersAndSignsRequests() throws Exception {
        IAjxContext ctx = service();
        IAccountService account = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
        final List<String> heard = new ArrayList<>();
        account.openLoginHomePage(null, new ILoginAndBindListener() {
            @Override
            public void onComplete(boolean isLoginSuc) {
                heard.add("complete " + isLoginSuc);
            }

            @Override
            public void loginOrBindCancel() {
                heard.add("cancel");
            }
        });
        // onLogin completes the listener with true, and the later onCancelLogin is not heard, so
        // the list holds only that completion.
        call(ctx, "onLogin", "tk-42");
        call(ctx, "onCancelLogin");
        assertEquals(Collections.singletonList("complete true"), heard);
        assertEquals("tk-42", account.getLoginToken());

        // Port 0 lets the server pick its own port, which is read back through getUrl.
        ReplacementServer server = new ReplacementServer().start(0);
        try {
            // Only the request the server receives is checked: its _yy_tk header must carry the
            // stored login token.
            new NetRequest(main).nativeHttpPost(server.getUrl() + "/api/x", null, null, true, (status, type, headers, body) -> { });
            await(() -> !server.getRequests("/api/x").isEmpty());
            assertEquals("tk-42", server.lastRequest("/api/x").header("_yy_tk"));
        } finally {
            server.stop();
        }

        call(ctx, "onLogout");
        // After logout the token is an empty string, not null, and user info is null.
        assertEquals("", account.getLoginToken());
        assertNull(account.getUserInfo());
    }

    @Test
    public void userLevelAndCheckinPagesOpenInTheWebViewPage() {
        IAjxContext ctx = page();
        call(ctx, "openUserLevelWebView");
        idle();
        WebViewPage level = (WebViewPage) AMapPageUtil.getPageContext();
        // Each page is a web view page pushed in turn, and each check reads the url its web view
        // last loaded.
        assertEquals("http://127.0.0.1:8090/h5/user/level.html", shadowOf(level.getWebView()).getLastLoadedUrl());

        call(ctx, "openUserCheckinWebView");
        idle();
        WebViewPage checkin = (WebViewPage) AMapPageUtil.getPageContext();
        assertEquals("http://127.0.0.1:8090/h5/user/checkin.html", shadowOf(checkin.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void faceRegisterAndScanGiveTheCheckResult() {
        IAjxContext ctx = service();
        JsFunctionCallback registered = new JsFunctionCallback();
        // The verify host returns the result set here, and the callback receives it as (status,
        // code).
        RPVerify.setHostResult(RPVerify.AUDIT_PASS, "0");
        call(ctx, "faceDetectRegister", "vt-1", registered);
        assertArrayEquals(new Object[]{RPVerify.AUDIT_PASS, "0"}, registered.getLastArgs());

        JsFunctionCallback scanned = new JsFunctionCallback();
        RPVerify.setHostResult(RPVerify.AUDIT_FAIL, "3204");
        call(ctx, "faceDetectScan", "vt-2", scanned);
        assertArrayEquals(new Object[]{RPVerify.AUDIT_FAIL, "3204"}, scanned.getLastArgs());
    }

    /** Starts a scan with a config and returns the scan screen it opened, run to its end. */
    private Intent scan(IAjxContext ctx, JsFunctionCallback callback) {
        // The config asks for a liveness sequence of [2,0] and a 15 s timeout; the module is
        // expected to pass both on the intent it starts for a result.
        call(ctx, "shangTangFaceScan", "", "{\"livenessSequence\":[2,0],\"timeOutDuration\":15}", callback);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The liveness screen is built from that intent, and its result code is handed back to
        // main with null data, as the system would deliver it.
        Activity screen = Robolectric.buildActivity(MotionLivenessActivity.class, intent).setup().get();
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        return intent;
    }

    @Test
    public void passedLivenessScanReturnsStateAndImagePath() {
        IAjxContext ctx = page();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Map<String, String> result = new HashMap<>();
        // The liveness host returns these values as the screen's result; status code 1 comes back
        // as the callback's first argument.
        result.put("result_status_code", "1");
        result.put("result_cloud_internal_error", "0");
        result.put("result_sdk_error_code", "0");
        MotionLivenessActivity.setHostResult(result);
        JsFunctionCallback callback = new JsFunctionCallback();

        Intent intent = scan(ctx, callback);
        assertArrayEquals(new int[]{2, 0}, intent.getIntArrayExtra("extra_sequences"));
        assertEquals(15, intent.getIntExtra("extra_timeout", 0));
        assertEquals(1, callback.getCalls().size());
        assertEquals(1, callback.getLastArgs()[0]);
        // The fifth argument is the saved image path, which ends in stface/0.jpg.
        assertTrue(((String) callback.getLastArgs()[4]).endsWith("/stface/0.jpg"));
    }

    @Test
    public void deniedCameraAndCancelledScanReturnTheirCodes() {
        IAjxContext ctx = page();
        JsFunctionCallback denied = new JsFunctionCallback();
        // Camera permission has not been granted yet, so the module starts the permission activity
        // instead of the scan.
        call(ctx, "shangTangFaceScan", "", "{\"livenessSequence\":[0]}", denied);
        Intent ask = shadowOf(main).getNextStartedActivity();
        RpsdkPermissionActivity permission = Robolectric.buildActivity(RpsdkPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        // Denying the one requested permission makes the callback report -1 and code 20000.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(-1, denied.getLastArgs()[0]);
        assertEquals("20000", denied.getLastArgs()[1]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JsFunctionCallback cancelled = new JsFunctionCallback();
        // With the camera now granted, a scan run to its end reports code 20001 in a single
        // callback call.
        scan(ctx, cancelled);
        assertEquals(1, cancelled.getCalls().size());
        assertEquals("20001", cancelled.getLastArgs()[1]);
    }

    @Test
    public void operatorSwitchStoresTenantStartsRecheckAndLogoutClearsIt() throws Exception {
        // The server takes the fixed port 8090 and AjxBundleArea serves the bundle paths on it,
        // where the check request from loginCP is expected to arrive.
        ReplacementServer server = new ReplacementServer().start(8090);
        new AjxBundleArea(server);
        try {
            IAjxContext ctx = service();
            JsFunctionCallback loaded = new JsFunctionCallback();
            // loginCP stores the tenant id at once and opens the download page, which keeps the
            // given callback under call_back_info.
            call(ctx, "loginCP", "800001", loaded);
            idle();
            assertEquals("800001", ApplicationUtil.getYyEid());
            NativeDownLoadPage loading = (NativeDownLoadPage) AMapPageUtil.getPageContext();
            assertSame(loaded, loading.getArguments().getObject("call_back_info"));
            await(() -> server.lastRequest(AjxBundleArea.CHECK_PATH) != null);
            // The check request's JSON body names the tenant as tenantId.
            assertEquals("800001", server.lastRequest(AjxBundleArea.CHECK_PATH).json().getString("tenantId"));

            call(ctx, "logoutCP");
            idle();
            assertEquals("", ApplicationUtil.getYyEid());
            // logoutCP clears the tenant id to an empty string, and getLoginCPState then gives 0.
            assertEquals(0, call(ctx, "getLoginCPState"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void logoutWithoutOperatorBundlesClosesScriptPagesKeepsAppRunningAndLoginInstallsLater() throws Exception {
        ReplacementServer server = new ReplacementServer().start(8090);
        AjxBundleArea bundles = new AjxBundleArea(server);
        try {
            IAjxContext ctx = page();
            call(ctx, "onLogin", "tk-7");
            // logoutCP from a script page, with no operator bundles installed, empties the page
            // stack but leaves the main activity running, and it clears the login token as well.
            call(ctx, "logoutCP");
            idle();
            assertTrue(AMapPageUtil.getPagesStacks().isEmpty());
            assertFalse(main.isFinishing());
            IAccountService account = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
            assertEquals("", account.getLoginToken());
            IAjxContext service = Ajx.getInstance().getServiceContext(LocalRes.AJX_SERVICE_PATH);
            // The script service context outlives the closed pages, so loginCP can be called on it
            // next.
            assertNotNull(service);

            // Builds a whole bundle zip holding one file, const_app.json, and offers it as version
            // 1.0.1 of the driver resource bundle, with -1 as the last argument.
            String constApp = "{\"productId\":\"p7\",\"eid\":\"T100\"}";
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(whole)) {
                zip.putNextEntry(new ZipEntry("saas/const/const_app.json"));
                zip.write(constApp.getBytes("UTF-8"));
            }
            bundles.putBundle("ajx_bundle_driver_resource", "1.0.1", AjxBundleArea.WHOLE, whole.toByteArray(), -1);
            call(service, "loginCP", "T100", new JsFunctionCallback());
            assertTrue(AMapPageUtil.getPageContext() instanceof NativeDownLoadPage);
            // getLoginCPState turns 1 once the bundle has been installed; the installed file must
            // then read back byte for byte as written.
            await(() -> (int) call(service, "getLoginCPState") == 1);
            assertEquals(constApp, new String(AjxFileInfo.getFileDataByPath("path://ajx_bundle_driver_resource/saas/const/const_app.json")));
        } finally {
            server.stop();
        }
    }
}
