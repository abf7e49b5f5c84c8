/*
 * Tests the push flow end to end. A message sent through CloudPushService must turn into a
 * notification on the app's channel, read from the shadow NotificationManager. The first test
 * fires that notification's tap intent, starts the main activity with the intent it opened, and
 * checks the linked page and that the notifications are cleared. The second checks that a link
 * that is not the app's own opens the plain main screen, and that a message with an empty summary
 * or with push switched off shows nothing.
 */
package com.autonavi.services.push.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.autonavi.business.activity.AppStartTest;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.foundation.utils.MapSharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: a message from the push channel becomes a notification whose tap opens the main screen with its link. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    /**
     * An app link whose path parameter names the script page to open; its data parameter is
     * percent-encoded.
     */
    private static final String LINK = "changxingyyd://ajx?path=path://order/detail.page.js&data=%7B%22id%22%3A42%7D";

    private static List<Notification> pushes() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Only notifications on this channel count, so ones posted on other channels don't
            // change the counts.
            if (NotificationInitializer.YY_CHANNEL_ID.equals(n.getChannelId())) {
                list.add(n);
            }
        }
        return list;
    }

    /**
     * msgId is always m7, which the tap intent must carry on as key_message_id. actionUri is left
     * out when uri is null.
     */
    private static void push(String title, String summary, String uri) {
        Map<String, String> extras = new HashMap<>();
        extras.put("msgId", "m7");
        if (uri != null) {
            extras.put("actionUri", uri);
        }
        assertTrue(CloudPushService.send(title, summary, extras));
        // The notification is posted through the main looper, so it is drained before the caller
        // reads pushes().
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageShowsNotificationWhoseTapOpensMainScreenWithTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        push("New order", "Pick up at gate 3", LINK);
        List<Notification> shown = pushes();
        assertEquals(1, shown.size());
        assertEquals("New order", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pick up at gate 3", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Fires the PendingIntent; Robolectric records the activity it starts on the application,
        // read on the next line.
        shown.get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.parse(LINK), opened.getData());
        assertEquals("m7", opened.getStringExtra("key_message_id"));

        // The main screen opens the link's page and clears the app's notifications when it comes to the front.
        AppStartTest.grantConsentAndPermissions();
        Screens.serveKeepAlive();
        Robolectric.buildActivity(NewMapActivity.class, opened).setup();
        // 200 ms of looper time lets delayed posts run so the link's page is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("path://order/detail.page.js", ((Ajx3Page) AMapPageUtil.getPageContext()).getAjx3Url());
        // The clearing may finish off the main thread, so this polls up to 100 times 20 ms (about
        // 2 s) before the check.
        for (int i = 0; i < 100 && !pushes().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Collections.emptyList(), pushes());
    }

    @Test
    public void otherLinksOpenThePlainMainScreenAndEmptyOrSwitchedOffMessagesShowNothing() throws Exception {
        push("Notice", "Rules updated", "https://127.0.0.1/notice");
        // getSavedIntent reads the tap intent without firing it.
        Intent opened = shadowOf(pushes().get(0).contentIntent).getSavedIntent();
        assertEquals(NewMapActivity.class.getName(), opened.getComponent().getClassName());
        // An https link is not passed as data; only the push marker extra says where the start
        // came from.
        assertNull(opened.getData());
        assertEquals("INTENT.FROM.PUSH", opened.getStringExtra("com.autonavi.bundle.notification.INTENT.KEY"));

        // An empty summary posts nothing, so the count stays at 1.
        push("Empty", "", null);
        assertEquals(1, pushes().size());
        // With push_enable set to false, even a full message shows nothing.
        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences).putBooleanValue("push_enable", false);
        push("Muted", "not shown", null);
        assertEquals(1, pushes().size());
    }
}
