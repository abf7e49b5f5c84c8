/*
 * Checks that opening the main screen shows an ongoing notification on the ROUTE_CAR channel,
 * titled for the driver app and opening SplashActivity, that the bound service's
 * updateBackStageInfo rewrites its title and text, and that the KeepAliveHelper wake lock is held
 * while the service is bound and released once it is destroyed.
 */
package com.autonavi.business.map;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.autonavi.business.activity.SplashActivity;
import com.autonavi.business.start.Screens;
import com.autonavi.services.push.notification.NotificationChannelIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.KeepAliveHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keep-alive: the driver package's main screen binds the service, which shows and updates its ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    /**
     * Collects posted notifications on the ROUTE_CAR channel only; those on other channels are
     * ignored.
     */
    private static List<Notification> ongoing() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (NotificationChannelIds.ROUTE_CAR.getId().equals(n.getChannelId())) {
                list.add(n);
            }
        }
        return list;
    }

    @Test
    public void ongoingNotificationShowsAndUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        Screens.openMainScreen();
        // Idling lets the main screen's binding create the service and post its notification.
        shadowOf(Looper.getMainLooper()).idle();

        // get(0) throws if nothing was posted on the channel.
        Notification shown = ongoing().get(0);
        assertEquals("Driver", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Driver is running", shown.extras.getString(Notification.EXTRA_TEXT));
        // Ongoing is a bit in flags, so it is tested by mask.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The saved intent of the content PendingIntent names the activity the notification opens.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // One-element array so the anonymous connection can hand the service back to the test.
        final KeepAliveService[] service = new KeepAliveService[1];
        app.bindService(new Intent(app, KeepAliveService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is KeepAliveService.MyBinder, which gives the running service.
                service[0] = ((KeepAliveService.MyBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected runs on the main looper, so service[0] is null until this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Arguments are the channel, an int, the new title and the new text.
        service[0].updateBackStageInfo(NotificationChannelIds.ROUTE_CAR, 0, "Driving to pick-up", "3 km left");

        Notification updated = shadowOf(service[0]).getLastForegroundNotification();
        assertEquals("Driving to pick-up", updated.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3 km left", updated.extras.getString(Notification.EXTRA_TEXT));
        // Every notification on the channel carries the new title, so no copy with the old text
        // remains.
        assertTrue(!ongoing().isEmpty());
        for (Notification n : ongoing()) {
            assertEquals("Driving to pick-up", n.extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void wakeLockHeldWhileBoundIsLetGoWhenTheServiceEnds() throws Exception {
        // Creates and binds the service alone, without the main screen.
        ServiceController<KeepAliveService> controller = Robolectric.buildService(KeepAliveService.class).create().bind();
        // The private static field is read by reflection; get(null) because it is static.
        Field field = KeepAliveHelper.class.getDeclaredField("sWakeLock");
        field.setAccessible(true);
        PowerManager.WakeLock lock = (PowerManager.WakeLock) field.get(null);
        assertTrue(lock.isHeld());
        controller.unbind().destroy();
        // The lock is not reference-counted (set in KeepAliveHelper.initialize), so one release at
        // destroy clears it.
        assertFalse(lock.isHeld());
    }
}
