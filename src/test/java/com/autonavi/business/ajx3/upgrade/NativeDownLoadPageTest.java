/*
 * Drives the operator switch. With the main screen open, tenant T100 is saved and reCheckUpgrade
 * brings up a NativeDownLoadPage that downloads the whole driver resource bundle. The server
 * answers the first file download with 500 and later ones with the bundle, so the page first shows
 * its failure layout, and its retry button starts a second download. The test then checks the
 * login CP state, the progress text, the installed file, and the productId that was read from
 * const_app.json into the save_mult_cp preferences.
 */
package com.autonavi.business.ajx3.upgrade;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.autonavi.business.start.Screens;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.AjxBundleArea;
import stubserver.ReplacementServer;

import static com.autonavi.business.ajx3.upgrade.Ajx3UpgradeManagerTest.await;
import static com.autonavi.business.ajx3.upgrade.Ajx3UpgradeManagerTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Operator switch: the loading page shows the download, retries it, and the base bundles switch. */
@RunWith(RobolectricTestRunner.class)
public class NativeDownLoadPageTest {
    private final ReplacementServer server = new ReplacementServer();

    @Before
    public void setUp() throws Exception {
        server.start(8090);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadFailsRetriesAndSwitchesToOperatorBundles() throws Exception {
        Screens.openMainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        // The manager lives as long as the process (each test is a fresh one): it keeps the tenant config in this app.
        Ajx3UpgradeManager.getInstance().sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.save_mult_cp);

        String constApp = new JSONObject().put("productId", "p7").put("eid", "T100").toString();
        // The bundle holds only const_app.json, whose productId the switch is expected to copy
        // into the preferences.
        final byte[] whole = zip("saas/const/const_app.json", constApp);
        new AjxBundleArea(server).putBundle("ajx_bundle_driver_resource", "1.0.1", AjxBundleArea.WHOLE, whole, -1);
        final AtomicInteger tries = new AtomicInteger();
        // tries counts the downloads: the first gets status 500 and every later one gets the
        // bundle bytes, so a single retry leaves the count at 2.
        server.on(AjxBundleArea.FILES_PATH + "ajx_bundle_driver_resource_1.0.1.ajx", r ->
                tries.incrementAndGet() == 1 ? ReplacementServer.Response.status(500) : ReplacementServer.Response.bytes(whole));

        // As the account module's loginCP does for the tenant the driver chose.
        ApplicationUtil.saveYyEid("T100");
        Ajx3UpgradeManager.getInstance().reCheckUpgrade(new JsFunctionCallback(), AMapPageFramework.getMvpActivityContext());
        shadowOf(Looper.getMainLooper()).idle();
        // The cast expects reCheckUpgrade to have put the download page on top.
        final NativeDownLoadPage page = (NativeDownLoadPage) AMapPageUtil.getPageContext();
        final View failed = page.findViewById(R.id.cp_loading_fail_layout);
        await(() -> failed.getVisibility() == View.VISIBLE);
        // The check request must carry the tenant id saved just before it.
        assertEquals("T100", server.lastRequest(AjxBundleArea.CHECK_PATH).json().getString("tenantId"));
        // The progress text ends in "/1" because only one bundle is to be downloaded.
        assertTrue(((TextView) page.findViewById(R.id.cp_progress_bar_tv)).getText().toString().endsWith("/1"));

        page.findViewById(R.id.cp_error_retry).performClick();
        // This is checked right after the click, without idling, so the retry must switch the view
        // back to downloading synchronously.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cp_downloading_container).getVisibility());
        // Waits until the login CP state reads 1, which is the value this test expects once the
        // switch has finished.
        await(() -> Ajx3MultiCPSPUtil.getLoginCPState(RuntimeEnvironment.getApplication()) == 1);
        assertEquals(2, tries.get());
        assertEquals("1/1", ((TextView) page.findViewById(R.id.cp_progress_bar_tv)).getText().toString()
                .replaceAll(".* ", ""));
        assertEquals(constApp, new String(AjxFileInfo.getFileDataByPath("path://ajx_bundle_driver_resource/saas/const/const_app.json")));
        assertEquals("p7", new MapSharePreference(MapSharePreference.SharePreferenceName.save_mult_cp)
                .getStringValue("productId", ""));
    }
}
