/*
 * Turns incoming push messages into system notifications and offers helpers that report whether
 * push is enabled and clear posted notifications. onMessage drops empty messages, fills in a title
 * and reads the message id and action URI from extras. sendNotifaction then builds a notification
 * on the channel that NotificationInitializer creates, and tapping it opens NewMapActivity. Both
 * notification calls get NotificationManager from the global application object, not from the
 * passed context.
 */
package com.autonavi.services.push.notification.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.common.R;
import com.autonavi.services.push.notification.NotificationInitializer;

import java.util.Map;

public class PushManager {
    public static final boolean startPush(Context context) {
        return startPush(context, false);
    }

    /**
     * The result comes only from PushConfig.getPushEnable, so both overloads return the same
     * value.
     */
    public static final boolean startPush(Context context, boolean openDialog) {
        return PushConfig.getPushEnable();
    }

    public static void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) AMapAppGlobal.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A SecurityException from cancelAll is ignored, and any notifications stay in place.
            notificationManager.cancelAll();
        } catch (SecurityException e) {
        }
    }

    public static void onMessage(Context context, String title, String message, Map<String, String> extras) {
        // A null or empty message produces no notification. For a non-empty message, extras must
        // be non-null because it is read without a check.
        if (!TextUtils.isEmpty(message)) {
            String messageTitle = title;
            if (TextUtils.isEmpty(title)) {
                // Whitespace stands in for a missing title, so the title text is never empty.
                messageTitle = "  ";
            }
            String msgId = extras.get("msgId");
            String actionUri = extras.get("actionUri");
            sendNotifaction(context, msgId, messageTitle, message, actionUri);
        }
    }

    @TargetApi(16)
    private static void sendNotifaction(Context context, String msgId, String messageTitle, String message, String actionUri) {
        NotificationCompat.Builder build = new NotificationCompat.Builder(context);
        build.setAutoCancel(true);
        build.setContentTitle(messageTitle);
        build.setTicker(message);
        build.setContentText(message);
        build.setSmallIcon(R.drawable.notification_icon);
        build.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.v3_icon));
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        build.setDefaults(Notification.DEFAULT_ALL);
        build.setChannelId(NotificationInitializer.YY_CHANNEL_ID);
        Intent intent = new Intent();
        if (TextUtils.isEmpty(actionUri) || !actionUri.startsWith("changxingyyd")) {
            intent.setPackage(context.getPackageName());
            intent.setClassName(context.getApplicationContext(), "com.autonavi.business.activity.NewMapActivity");
            // FLAG_ACTIVITY_NEW_TASK is needed because the notification starts the activity from
            // outside an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.autonavi.bundle.notification.INTENT.KEY", "INTENT.FROM.PUSH");
        } else {
            intent.setPackage(context.getPackageName());
            intent.setClassName(context.getApplicationContext(), "com.autonavi.business.activity.NewMapActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("owner", "umengPush");
            intent.putExtra("com.autonavi.bundle.notification.INTENT.KEY", "INTENT.FROM.PUSH");
            intent.putExtra("key_message_id", msgId);
            intent.setData(Uri.parse(actionUri));
        }
        // With request code 0, every notification shares one PendingIntent, so the newest extras
        // and data replace the earlier ones.
        build.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The notify call below uses the current time in milliseconds cut to an int as its id,
        // which may be negative. Each message therefore adds a new notification instead of
        // replacing the last one, unless two are posted in the same millisecond.
        Notification notification = build.build();
        ((NotificationManager) AMapAppGlobal.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) System.currentTimeMillis(), notification);
    }
}
