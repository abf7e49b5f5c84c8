/*
 * Runs the log uploads against a local server on port 8090 that answers the log host's paths; it
 * is started before each test and stopped after it. Uploads happen away from the test thread, so
 * the tests poll with await, which idles the main looper and sleeps between checks. One test
 * writes a large app log line, then checks the zipped upload and the files left afterwards. The
 * other records a collector log while the server is down, starts the server again, opens the main
 * screen and checks that the waiting file is sent and removed.
 */
package com.autonavi.foundation.log;

import android.os.Looper;
import android.util.Log;

import com.autonavi.business.start.Screens;
import com.autonavi.minimap.alc.model.ALCLogLevel;
import com.autonavi.minimap.alc.model.ALCTriggerType;
import com.autonavi.minimap.alc.strategy.ALCCommonLogStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.LogHostArea;
import stubserver.ReplacementServer;

import unnamed.ALCLogUploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logs: the app log is zipped and uploaded to the log host; the collector's logs upload when the app comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    /**
     * A new server for each test instance; setUp registers the log host's handlers on it.
     */
    private final ReplacementServer server = new ReplacementServer();

    @Before
    public void setUp() throws Exception {
        server.start(8090);
        new LogHostArea(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 250 times with 20 ms between tries, about five seconds in all, idling the main
     * looper each round so posted work can run, then asserts the condition.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the file as UTF-8 text, or an empty string when it cannot be read, so await can poll
     * a file that does not exist yet.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void fullAppLogIsZippedAndUploaded() throws Exception {
        // A line of 600 KiB, that is 614400 'x' characters, makes the app log large; the short
        // second line is written after it.
        char[] filler = new char[600 * 1024];
        Arrays.fill(filler, 'x');
        LogManager.getInstance().log(Log.INFO, "Order", "order 42 accepted " + new String(filler));
        LogManager.getInstance().log(Log.INFO, "Order", "next");

        await(() -> server.lastRequest(LogHostArea.LOG_PATH) != null);
        ReplacementServer.Request upload = server.lastRequest(LogHostArea.LOG_PATH);
        assertEquals("1", upload.param("type"));
        // The header parameter holds the upload's first bytes in hex, and 504B0304 is the zip
        // local file header signature.
        assertTrue(upload.param("header").toUpperCase().startsWith("504B0304"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(LogHostArea.uploadedFile(upload)));
        ZipEntry entry = zip.getNextEntry();
        assertTrue(entry.getName().startsWith("app_"));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = zip.read(buf)) > 0; ) {
            log.write(buf, 0, n);
        }
        assertTrue(log.toString("UTF-8").contains("order 42 accepted"));

        // The log and, once the host took it, its zip are gone; the next lines start a new log.
        File dir = LogManager.getInstance().getLogDir();
        // Waits until app.log is the only name left in the log directory.
        await(() -> dir.list((d, name) -> !name.equals("app.log")).length == 0);
        // A copy of the zip is expected in jyj/ next to the log directory.
        assertTrue(new File(dir.getParentFile(), "jyj/copy.zip").isFile());
    }

    @Test
    public void collectorLogsUploadAtForegroundAndStayWhileTheHostIsDown() throws Exception {
        new ALCCommonLogStrategy().log(ALCLogLevel.WARN, "Gps", "W", "paas.main", "LocationSDK", "gps lost");
        // The foreground trigger runs with the server stopped, so this collector upload cannot
        // reach the host.
        server.stop();
        ALCLogUploader.trigger(ALCTriggerType.appEnterForeground);
        // The collector works in order: once this line is written, the failed upload is over.
        new ALCCommonLogStrategy().log(ALCLogLevel.INFO, "Order", "I", "paas.main", "Order", "after");
        // Collector files live under files/alc: current.log takes new lines, and exactly one other
        // .log file must still hold the earlier line after the failed upload.
        File alc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "alc");
        await(() -> read(new File(alc, "current.log")).contains("after"));
        assertEquals(1, alc.list((d, name) -> name.endsWith(".log") && !name.equals("current.log")).length);

        server.start(8090);
        Screens.openMainScreen();
        // Moves the main looper's clock ahead ten seconds so delayed work scheduled after the main
        // screen opens can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> server.lastRequest(LogHostArea.ALC_PATH) != null);

        // Every .log file, current.log included, must be gone once the collector upload has gone
        // through.
        await(() -> alc.list((d, name) -> name.endsWith(".log")).length == 0);
        ReplacementServer.Request upload = server.getRequests(LogHostArea.ALC_PATH).get(0);
        Map<String, String> form = LogHostArea.alcForm(upload);
        // The first request to the collector path must carry the warning line in its form content,
        // together with a diu parameter and a _yy_sign header.
        assertEquals("yueyue", form.get("mode"));
        assertTrue(form.get("content").contains("gps lost"));
        assertNotNull(upload.param("diu"));
        assertNotNull(upload.header("_yy_sign"));
    }
}
