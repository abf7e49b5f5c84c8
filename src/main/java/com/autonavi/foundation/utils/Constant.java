package com.autonavi.foundation.utils;

/**
 * App-wide constant names.
 */
public class Constant {
    /** The activity a notification tap brings back: the launcher entry. */
    public static final String LAUNCHER_ACTIVITY_NAME = "com.autonavi.business.activity.SplashActivity";
}
