package com.autonavi.services.push.notification;

/**
 * The notification channels the app posts to; each one is created at start-up.
 */
public enum NotificationChannelIds {
    /** The ongoing notification while the app drives a route or keeps itself alive. */
    ROUTE_CAR("route_car");

    private final String mId;

    NotificationChannelIds(String id) {
        mId = id;
    }

    /**
     * The system keeps channels by this id; changing it makes a separate channel.
     */
    public String getId() {
        return mId;
    }
}
