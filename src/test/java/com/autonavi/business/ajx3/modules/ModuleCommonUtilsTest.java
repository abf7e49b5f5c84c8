/*
 * Drives the "utils" script module through the engine's invokeModuleMethod and checks its cipher,
 * Base64, MD5, unit conversion and text-to-speech calls. Calls go to the context in ctx, which
 * starts as a bare context and is replaced by the live page's context once openScriptPage runs.
 * Test methods run in name order because only the first speech case reports the engine's
 * initialisation, and the later case relies on the engine being ready. Speech results reach the
 * script's JsFunctionCallback only after the main looper is idled.
 */
package com.autonavi.business.ajx3.modules;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.business.tts.PlaySoundUtils;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The script module "utils", called through the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the speech engine is started once, by the first tts case
public class ModuleCommonUtilsTest {
    /**
     * Bare context for calls that need no page; openScriptPage overwrites it with the opened
     * page's own context.
     */
    private AjxContext ctx = new AjxContext(RuntimeEnvironment.getApplication(), "path://x/page.js", null);

    /**
     * Every module call in this class goes through here, with arguments boxed as the script would
     * pass them.
     */
    private Object call(String method, Object... args) {
        return Ajx.getInstance().invokeModuleMethod(ctx, "utils", method, args);
    }

    /** Opens a script page on the main screen; its context is the one the calls go to. */
    private void openScriptPage() {
        Screens.openMainScreen();
        Screens.openScriptPage("path://x/page.js");
        // Idling runs the page's creation, so the page context read on the next line is the new
        // script page.
        shadowOf(Looper.getMainLooper()).idle();
        ctx = ((Ajx3Page) AMapPageUtil.getPageContext()).getAjxView().getAjxContext();
    }

    @Test
    public void cipherBase64Md5AndUnits() {
        // Encrypt must change the text, decrypt with the same key must restore it, a different key
        // must not, and a null key must work for both directions.
        String hidden = (String) call("encrypt", "订单 42", "k1");
        assertNotEquals("订单 42", hidden);
        assertEquals("订单 42", call("decrypt", hidden, "k1"));
        assertNotEquals("订单 42", call("decrypt", hidden, "k2"));
        assertEquals("订单 42", call("decrypt", call("encrypt", "订单 42", null), null));

        String b64 = (String) call("base64Encode", "司机 driver");
        assertEquals("司机 driver", call("base64Decode", b64));
        // Lowercased so the check holds whichever hex case the module returns; a null input must
        // give null rather than throw.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ((String) call("md5", "abc")).toLowerCase());
        assertNull(call("md5", (Object) null));

        // xhdpi: 2 pixels to the unit (the engine keeps the first test's application; point it at this one).
        Ajx.getInstance().init(RuntimeEnvironment.getApplication());
        // At xhdpi's two pixels per unit, 100 px becomes 50 units, and 50 units comes back as
        // 100f, compared as a float within 0.01.
        assertEquals(50, call("pxToAjx", 100));
        assertEquals(100f, (Float) call("ajxToPx", 50), 0.01f);
    }

    @Test
    public void ttsSpeaksThroughTheEngineAndReportsItsEnds() {
        // The app's start creates the engine; the host reports its initialisation.
        openScriptPage();
        // The shadow of the last TextToSpeech created is the engine the module speaks through.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // A sentence the script speaks before the engine is ready waits for it and is spoken then.
        JsFunctionCallback early = new JsFunctionCallback();
        call("playTTS", "请系好安全带", early);
        // Before onInit nothing is spoken, so the sentence must be held by the module.
        assertTrue(engine.getSpokenTextList().isEmpty());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("请系好安全带", engine.getLastSpokenText());
        // The callback only fires once the looper delivers the utterance's end; it gets the spoken
        // text as its first argument.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请系好安全带", early.getLastArgs()[0]);

        JsFunctionCallback first = new JsFunctionCallback();
        JsFunctionCallback second = new JsFunctionCallback();
        call("playTTS", "前方右转", first);
        call("playTTS", "到达目的地", second);
        // Only the first of the two new sentences is spoken: the second waits for the first to
        // end, and the module reports itself playing meanwhile.
        assertEquals(Arrays.asList("请系好安全带", "前方右转"), engine.getSpokenTextList());
        assertTrue((Boolean) call("isTtsPlaying"));
        // The engine reports each utterance's end on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("前方右转", first.getLastArgs()[0]);
        // One idle runs both ends: the first ends, the second is spoken and ends too, so nothing
        // is left playing.
        assertEquals(Arrays.asList("请系好安全带", "前方右转", "到达目的地"), engine.getSpokenTextList());
        assertEquals("到达目的地", second.getLastArgs()[0]);
        assertFalse((Boolean) call("isTtsPlaying"));

        JsFunctionCallback stopped = new JsFunctionCallback();
        call("playTTS", "前方掉头", stopped);
        call("stopTTS");
        // After stopTTS the stopped sentence's callback never fires, so getLastArgs stays null.
        assertTrue(engine.isStopped());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stopped.getLastArgs());
        assertFalse((Boolean) call("isTtsPlaying"));

        call("playTTS", "", new JsFunctionCallback());
        // The count stays at four (three sentences plus the early one), so empty text never
        // reaches the engine or counts as playing.
        assertEquals(4, engine.getSpokenTextList().size());
        assertFalse((Boolean) call("isTtsPlaying"));
    }

    /**
     * Name order holds here because "ttsSpe" sorts before "ttsSpo".
     */
    @Test
    public void ttsSpokenAfterThePageIsClosedNoLongerReachesIt() {
        // Runs after ttsSpeaksThroughTheEngineAndReportsItsEnds: the speech engine is ready.
        openScriptPage();
        JsFunctionCallback done = new JsFunctionCallback();
        call("playTTS", "已接到乘客", done);
        shadowOf(Looper.getMainLooper()).idle();
        // One callback call for one finished sentence.
        assertEquals(1, done.getCalls().size());

        AMapPageUtil.getPageContext().finish();
        // The same sentence played directly, after the page is finished, must not call the closed
        // page's callback, so the count stays at one.
        PlaySoundUtils.getInstance().playSound("已接到乘客");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.getCalls().size());
    }
}
