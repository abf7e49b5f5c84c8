/*
 * Sets a notification builder's channel id from a NotificationChannelIds value.
 */
package com.autonavi.services.push.notification;

import android.support.v4.app.NotificationCompat;

/**
 * Puts the app's notifications on their channels.
 */
public final class NotificationCenter {

    private NotificationCenter() {
    }

    /**
     * A null builder or null channel makes the call do nothing, so the builder keeps the channel
     * it already had.
     */
    public static void setChannelId(NotificationCompat.Builder builder, NotificationChannelIds channelIds) {
        if (builder != null && channelIds != null) {
            builder.setChannelId(channelIds.getId());
        }
    }
}
