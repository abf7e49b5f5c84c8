package com.autonavi.services.push;

import com.autonavi.services.push.notification.util.PushManager;

/**
 * The push bundle's notification service: clears what PushManager posted.
 */
public class NotificationService implements INotificationService {

    @Override
    public void clearNotification() {
        PushManager.clearNotification();
    }
}
