/*
 * Tests the bundle update checks of Ajx3UpgradeManager against a ReplacementServer, whose
 * AjxBundleArea publishes versioned bundles. The test installs 1.0.1 through
 * checkUpgradeViaBundleName, then publishes 1.0.2, reopens the hourly gate and opens the main
 * screen, whose resume check must fetch the newer bundle. A later due check, with nothing newer
 * published, must download no files. page() reads the installed page.js through AjxFileInfo to
 * show which version is live, and fileFetches counts bundle downloads.
 */
package com.autonavi.business.ajx3.upgrade;

import android.os.Looper;

import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.start.Screens;
import com.autonavi.foundation.network2.app.ConfigerHelper;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.AjxBundleArea;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bundle update check at the main screen's resume: a newer bundle is fetched and recorded; nothing newer changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class Ajx3UpgradeManagerTest {
    final ReplacementServer server = new ReplacementServer();
    AjxBundleArea bundles;

    @Before
    public void setUp() throws Exception {
        server.start(8090);
        bundles = new AjxBundleArea(server);
        // Checks built from aos_url go to the local server.
        ConfigerHelper.getInstance().setKeyValue("aos_url", server.getUrl() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an in-memory zip archive holding one UTF-8 text entry. Each bundle in these tests
     * carries a single file.
     */
    static byte[] zip(String entry, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    /** The resume check runs at most hourly (real clock): let an hour pass. */
    static void anHourPasses(Ajx3UpgradeManager upgrade) throws Exception {
        // With the stored time set to zero, any real clock reading is more than an hour past it,
        // so the next resume counts as due.
        java.lang.reflect.Field time = Ajx3UpgradeManager.class.getDeclaredField("mCurrentTime");
        time.setAccessible(true);
        time.setLong(upgrade, 0);
    }

    private static String page() {
        byte[] data = AjxFileInfo.getFileDataByPath("path://drv_home/page.js");
        // Returns null while no installed bundle provides page.js.
        return data == null ? null : new String(data);
    }

    private int fileFetches() {
        int n = 0;
        for (ReplacementServer.Request r : server.getRequests()) {
            // Only requests under FILES_PATH are bundle downloads, so a check that fetches nothing
            // leaves this count unchanged.
            n += r.path.startsWith(AjxBundleArea.FILES_PATH) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void resumeCheckFetchesNewerBundleAndNothingNewerChangesNothing() throws Exception {
        Ajx3UpgradeManager upgrade = Ajx3UpgradeManager.getInstance();
        bundles.putBundle("drv_home", "1.0.1", AjxBundleArea.PATCH, zip("page.js", "v1"), -1);
        // A page that opens asks for its bundle (the web check): the app gets and records it.
        final boolean[] ok = {false};
        upgrade.checkUpgradeViaBundleName("drv_home", new Ajx3UpgradeManager.BundleUpgradeCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        // onFailed does nothing, so a failed install shows up as the page() assertion failing
        // after about 5 seconds of polling.
        await(() -> ok[0]);
        assertEquals("v1", page());
        assertEquals("drv_home", server.lastRequest(AjxBundleArea.WEB_CHECK_PATH).json()
                .getJSONArray("packages").getJSONObject(0).getString("name"));

        // At the main screen's resume (the hourly check is due) the newer bundle is fetched.
        bundles.putBundle("drv_home", "1.0.2", AjxBundleArea.PATCH, zip("page.js", "v2"), -1);
        anHourPasses(upgrade);
        ActivityController<NewMapActivity> main = Screens.openMainScreen();
        await(() -> "v2".equals(page()));
        // The check lists packages by name with their current version. The value "1.0.1" proves
        // that the first install was recorded.
        JSONObject asked = server.lastRequest(AjxBundleArea.CHECK_PATH).json().getJSONObject("packages");
        assertEquals("1.0.1", asked.getJSONObject("drv_home").getString("current"));

        // The next due resume check finds nothing newer: nothing is fetched, nothing changes.
        int fetched = fileFetches();
        int checks = server.getRequests(AjxBundleArea.CHECK_PATH).size();
        anHourPasses(upgrade);
        main.pause().resume();
        // The test waits for a new check request rather than for a page change, since nothing is
        // meant to change. The 500 ms sleep and the idle then give any download the answer might
        // start time to show up in fileFetches.
        await(() -> server.getRequests(AjxBundleArea.CHECK_PATH).size() > checks);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        asked = server.lastRequest(AjxBundleArea.CHECK_PATH).json().getJSONObject("packages");
        assertEquals("1.0.2", asked.getJSONObject("drv_home").getString("current"));
        assertEquals(fetched, fileFetches());
        assertEquals("v2", page());
    }
}
