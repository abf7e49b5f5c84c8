/*
 * Checks that the app leaving the screen and coming back reaches the scripts as two appSwitch
 * module messages, and updates AjxInit.mIsAppEnterBackground to match. A listener on the Ajx
 * singleton records each message as one "key:value" string, and the test then drives a single
 * Robolectric activity through its lifecycle. The finally block removes the listener even when an
 * assertion fails, so the singleton keeps no reference to this test's list.
 */
package com.autonavi.business.ajx3;

import android.app.Activity;

import com.autonavi.minimap.ajx3.Ajx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app going to the back and to the front reaches the scripts as appSwitch messages. */
@RunWith(RobolectricTestRunner.class)
public class Ajx3ApplicationTest {

    @Test
    public void backgroundAndForegroundReachScripts() {
        final List<String> messages = new ArrayList<>();
        // Key and value are joined with a colon, so each message compares as one string, for
        // example "appSwitch:enterBackground".
        Ajx.ModuleMessageListener listener = new Ajx.ModuleMessageListener() {
            @Override
            public void onModuleMessage(String key, String value) {
                messages.add(key + ":" + value);
            }
        };
        Ajx.getInstance().addModuleMessageListener(listener);
        try {
            // setup() runs create, start and resume in one call, which is the first foreground the
            // next assertion relies on.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            // A first foreground with no background before it sends nothing.
            assertTrue(messages.isEmpty());

            // The background message is checked as soon as stop returns, without idling the
            // looper.
            activity.pause().stop();
            assertEquals("appSwitch:enterBackground", messages.get(0));
            assertTrue(AjxInit.mIsAppEnterBackground);

            activity.start().resume();
            assertEquals("appSwitch:enterForeground", messages.get(1));
            assertFalse(AjxInit.mIsAppEnterBackground);
            // Exactly two messages arrive: the return to the front sends one foreground message
            // and nothing more.
            assertEquals(2, messages.size());
        } finally {
            Ajx.getInstance().removeModuleMessageListener(listener);
        }
    }
}
