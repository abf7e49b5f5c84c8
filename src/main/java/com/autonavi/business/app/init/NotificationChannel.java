package com.autonavi.business.app.init;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.services.push.INotificationService;
import com.autonavi.services.push.NotificationService;
import com.autonavi.services.push.notification.NotificationChannelIds;

/**
 * Start-up step that creates the notification channels the app posts to (the keep-alive and
 * navigation notifications), which Android 8 and later require before posting, and offers the
 * notification service.
 */
public class NotificationChannel extends Initialization {

    @Override
    public void doInitialization(WingApplication application) {
        // Registered before the version check, so the service exists on every Android version.
        BundleServiceManager.getInstance().registerBundleService(INotificationService.class, new NotificationService());
        // Channels need API 26; the channel class does not exist on older versions.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (NotificationChannelIds ids : NotificationChannelIds.values()) {
            // Low importance: these notifications are ongoing status, not alerts.
            manager.createNotificationChannel(new android.app.NotificationChannel(ids.getId(),
                    ids.name(), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @NonNull
    @Override
    String getBizName() {
        return "NotificationChannel";
    }
}
