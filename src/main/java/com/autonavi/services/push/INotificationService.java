package com.autonavi.services.push;

/**
 * The push bundle's service over the app's notifications.
 */
public interface INotificationService {

    /** Removes the app's notifications and their badge. */
    void clearNotification();
}
