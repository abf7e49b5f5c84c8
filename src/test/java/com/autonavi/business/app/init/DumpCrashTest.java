/*
 * Feeds a made-up uncaught exception to the default handler and reads back the crash record it
 * leaves. The handler is called directly, on a thread that is never started, so nothing is thrown
 * in the test itself.
 */
package com.autonavi.business.app.init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** Crash dump: the handler the DumpCrash start-up step installs leaves a record of the crash. */
@RunWith(RobolectricTestRunner.class)
public class DumpCrashTest {

    @Test
    public void crashLeavesItsRecord() throws Exception {
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(new Thread("order-worker"), new IllegalStateException("order 42 lost"));

        File tag = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".crash.tag");
        // The tag file holds the crash log's path; the path is trimmed before the log is opened,
        // and the log must name the thread, the exception, the Ver_AJX line and memory use.
        String log = new String(Files.readAllBytes(new File(new String(Files.readAllBytes(tag.toPath()), "UTF-8").trim()).toPath()), "UTF-8");
        assertTrue(log.contains("thread: order-worker"));
        assertTrue(log.contains("java.lang.IllegalStateException: order 42 lost"));
        assertTrue(log.contains("Ver_AJX: 10.10.208.37.41"));
        assertTrue(log.contains("memory: used="));
    }
}
