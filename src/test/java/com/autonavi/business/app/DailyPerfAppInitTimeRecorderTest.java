/*
 * Launches the app with the performance and performance-detail extras, then checks that start-up
 * timing and telemetry reach their files. The splash screen is set up first. The main screen is
 * then built from the intent Screens.started returns for it. The test polls the disk, idling the
 * main looper between reads, until the detail log, the last slice list and the action log hold the
 * expected entries. tearDown clears the static performance flags afterwards.
 */
package com.autonavi.business.app;

import android.content.Intent;
import android.os.Looper;

import com.autonavi.business.activity.AppStartTest;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.activity.SplashActivity;
import com.autonavi.business.start.Screens;
import com.autonavi.foundation.sdcard.PathManager;
import com.autonavi.foundation.utils.PerformanceLogConstant;
import com.autonavi.foundation.utils.PropertyCollectUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import unnamed.OfflineActionLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up timing (asked for by the launch intent) and start-up telemetry, written where the app keeps them. */
@RunWith(RobolectricTestRunner.class)
public class DailyPerfAppInitTimeRecorderTest {

    @After
    public void tearDown() {
        // These static flags outlive the test, so clearing them keeps later tests in the same
        // process from running with timing on.
        PerformanceLogConstant.PERFORMANCE = false;
        PerformanceLogConstant.PERFORMANCE_DETAIL = false;
    }

    /**
     * Any failure, such as a file not yet written, reads as the empty string, so a polling
     * predicate stays false instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round. That gives
     * about five seconds of wall time before the final assertion fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launchTimingAndTelemetryAreRecorded() throws Exception {
        AppStartTest.grantConsentAndPermissions();
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("performance", true).putExtra("performance_detail", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.serveKeepAlive();
        Robolectric.buildActivity(NewMapActivity.class, Screens.started(splash, NewMapActivity.class)).setup();

        File dir = new File(PathManager.getInstance().getDefaultRootPath(), "jyj");
        File slices = new File(dir, "init_time_log.txt");
        // The detail file is written after the slices.
        await(() -> read(new File(dir, "init_time_detail_log.txt")).contains("NewMapActivity-onActivityCreate"));
        // The slice file is a JSON array with one inner array per launch. The last inner array
        // belongs to this run; it opens with the render-complete entry and closes with the overall
        // total, whose time may be zero but not negative.
        JSONArray launches = new JSONArray(read(slices));
        JSONArray last = launches.getJSONArray(launches.length() - 1);
        assertEquals("render complete", last.getJSONObject(0).getString("scenerio"));
        assertEquals("init time all", last.getJSONObject(last.length() - 1).getString("scenerio"));
        assertTrue(last.getJSONObject(last.length() - 1).getLong("time") >= 0);

        assertTrue(PropertyCollectUtil.getInstance().getStartServiceTime() > 0);
        OfflineActionLog.d();
        // The action log sits in the app's files directory and is polled until it holds a
        // dangerJurisdiction action.
        File actions = new File(RuntimeEnvironment.getApplication().getFilesDir(), "action_log.txt");
        await(() -> read(actions).contains("\"action\":\"dangerJurisdiction\""));
    }
}
