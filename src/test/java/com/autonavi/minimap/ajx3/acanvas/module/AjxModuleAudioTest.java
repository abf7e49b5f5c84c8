/*
 * Calls the audio script module through the engine in a fresh script context and drives
 * Robolectric's media player by moving the main looper's clock. Each clip is an empty file
 * registered with the shadow player as 2000 ms long, so playback timing follows the clock and not
 * the file. Events arrive on the callback passed to load, and its first call carries the player id
 * that the later calls use.
 */
package com.autonavi.minimap.ajx3.acanvas.module;

import android.media.MediaPlayer;
import android.os.Looper;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The script module "ajx.audio", called through the engine; the host's media player knows the clip's length. */
@RunWith(RobolectricTestRunner.class)
public class AjxModuleAudioTest {
    /**
     * A script context for a page path that is not attached to any page; every module call in this
     * class goes through it.
     */
    private final AjxContext ctx = new AjxContext(RuntimeEnvironment.getApplication(), "path://x/page.js", null);

    private Object call(String method, Object... args) {
        return Ajx.getInstance().invokeModuleMethod(ctx, "ajx.audio", method, args);
    }

    private static ShadowMediaPlayer.MediaInfo clip(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.createNewFile();
        // MediaInfo(2000, 0) means a 2000 ms duration and no preparation delay, so a load is ready
        // after idle(0).
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        return info;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadPlayPauseSeekAndEnd() throws Exception {
        clip("ding.mp3");
        String url = "file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/ding.mp3";
        JsFunctionCallback events = new JsFunctionCallback();
        call("load", url, events);
        idle(0);
        Object[] ready = events.getLastArgs();
        assertEquals("canplaythrough", ready[0]);
        // The ready event's arguments are (event, id, duration); here the event is canplaythrough
        // and the duration is 2000 ms.
        assertEquals(2000, ready[2]);
        Object id = ready[1];

        call("play", id);
        call("volume", id, 0.5);
        // Plays for 500 ms, then stays paused for 3000 ms, during which no event may come. After a
        // seek to 1.5 s, 400 ms of play leaves 100 ms before the 2000 ms end, so the next 200 ms
        // reaches the end and brings ended.
        idle(500);
        call("pause", id);
        idle(3000);
        assertEquals(1, events.getCalls().size());
        call("currentTime", id, 1.5);
        call("play", id);
        idle(400);
        assertEquals(1, events.getCalls().size());
        idle(200);
        assertArrayEquals(new Object[] {"ended", id}, events.getLastArgs());
    }

    @Test
    public void errorIsReportedAndNoCallbackIsNoFault() throws Exception {
        clip("bad.mp3").scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        String url = "file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/bad.mp3";
        JsFunctionCallback events = new JsFunctionCallback();
        call("load", url, events);
        idle(0);
        call("play", events.getLastArgs()[1]);
        idle(3000);
        assertArrayEquals(new Object[] {"error", events.getLastArgs()[1]}, events.getLastArgs());
        // Two calls in all: canplaythrough from load, then error 100 ms into playback.
        assertEquals(2, events.getCalls().size());

        clip("bad2.mp3").scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // A failing clip loaded with a null callback and played by the id one above the first must
        // complete without throwing.
        call("load", "file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/bad2.mp3", null);
        idle(0);
        call("play", (Integer) events.getLastArgs()[1] + 1);
        idle(3000);
    }
}
