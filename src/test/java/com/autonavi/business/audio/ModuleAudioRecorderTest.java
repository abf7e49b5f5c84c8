/*
 * Drives the recorder module through the script engine's module dispatch, with audio bytes queued
 * on the microphone before recording starts. One test records, then checks each slice's bytes
 * through its binary-data handle. It then saves, reloads, frees and deletes a slice and lists the
 * kept temp files. The other test checks that file calls refuse paths outside the app.
 */
package com.autonavi.business.audio;

import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import devices.microphone.Microphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The script module "ajx.record", called through the engine, with the microphone fed by the test. */
@RunWith(RobolectricTestRunner.class)
public class ModuleAudioRecorderTest {
    private final AjxContext ctx = new AjxContext(RuntimeEnvironment.getApplication(), "path://x/page.js", null);

    private Object call(String method, Object... args) {
        return Ajx.getInstance().invokeModuleMethod(ctx, "ajx.record", method, args);
    }

    /**
     * Waits up to 500 rounds of 10 ms for the callback count to reach calls, then requires exactly
     * that count, so an extra callback also fails.
     */
    private static void await(JsFunctionCallback cb, int calls) throws InterruptedException {
        for (int i = 0; i < 500 && cb.getCalls().size() < calls; i++) {
            Thread.sleep(10);
        }
        assertEquals(calls, cb.getCalls().size());
    }

    @Test
    public void recordsInSlicesSavesAndCollectsFiles() throws Exception {
        // "3.7" s is cut to 3 and raised to the 10 s minimum: 10 * 50 frames of 32 bytes a slice.
        byte[] audio = new byte[16000 + 320];
        // Each byte follows its index modulo 256, so a slice copied from the wrong offset would
        // not match.
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        Microphone.getInstance().feed(audio);
        JsFunctionCallback slices = new JsFunctionCallback();
        call("startRecord", "3.7", slices);
        assertTrue((Boolean) call("isRecording"));
        // The 16320 queued bytes make one full 16000-byte slice while recording. The other 320
        // bytes arrive only as the last slice, when stopRecord flushes them.
        await(slices, 1);
        call("stopRecord");
        assertFalse((Boolean) call("isRecording"));
        assertEquals(2, slices.getCalls().size());
        Object[] first = slices.getCalls().get(0);
        Object[] last = slices.getCalls().get(1);
        // The second argument marks the final slice: false for the full slice and true for the one
        // stopRecord delivers. The first argument is a binary-data handle.
        assertEquals(false, first[1]);
        assertEquals(true, last[1]);
        assertArrayEquals(Arrays.copyOf(audio, 16000), CAjxBLBinaryCenter.getBinaryDataBytes((Integer) first[0]));
        assertArrayEquals(Arrays.copyOfRange(audio, 16000, audio.length),
                CAjxBLBinaryCenter.getBinaryDataBytes((Integer) last[0]));

        JsFunctionCallback saved = new JsFunctionCallback();
        call("saveRecord", first[0], saved);
        String path = (String) saved.getLastArgs()[0];
        // fileToHandle loads the saved file back under a new handle whose bytes equal the slice,
        // so the saved file holds the audio unchanged.
        int handle = (Integer) call("fileToHandle", path);
        assertArrayEquals(Arrays.copyOf(audio, 16000), CAjxBLBinaryCenter.getBinaryDataBytes(handle));
        call("freeData", handle);
        assertNull(CAjxBLBinaryCenter.getBinaryDataBytes(handle));
        call("deleteFile", path);
        assertFalse(new File(path).exists());

        // One file a slice; the short last one (under 5 KB) is dropped.
        JsFunctionCallback files = new JsFunctionCallback();
        call("getRecordTmpFile", files);
        await(files, 1);
        JSONArray list = new JSONArray((String) files.getLastArgs()[0]);
        assertEquals(1, list.length());
        File kept = new File(list.getString(0));
        assertEquals(new File(FileUtil.getAppSDCardFileDir(), "record"), kept.getParentFile());
        // The kept file is 6 bytes longer than the 16000 audio bytes of its slice.
        assertEquals(6 + 16000, kept.length());
    }

    @Test
    public void filesOutsideTheAppAreRefused() throws Exception {
        File outside = File.createTempFile("outside", ".amr");
        try {
            // Both a plain outside path and one that starts at the files directory but climbs out
            // through ../.. give -1. deleteFile also leaves an outside file in place.
            assertEquals(-1, call("fileToHandle", outside.getAbsolutePath()));
            assertEquals(-1, call("fileToHandle", FileUtil.getFilesDir() + "/../../" + outside.getName()));
            call("deleteFile", outside.getAbsolutePath());
            assertTrue(outside.exists());
        } finally {
            outside.delete();
        }
    }
}
