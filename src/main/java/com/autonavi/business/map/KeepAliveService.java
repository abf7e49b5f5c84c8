/*
 * Keeps the process in the foreground through one ongoing notification whose icon, title and text
 * callers set through updateBackStageInfo. Callers reach the service through the MyBinder that
 * onBind returns. Binding and unbinding both initialize and enable KeepAliveHelper. onDestroy
 * disables it after dropping foreground state and clearing the stored notification fields. The
 * notification id is a static field shared by every instance: cancelNotification resets it, and
 * updateBackStageInfo switches it by channel after posting. A device check adds explicit notify
 * and cancel calls on one Smartisan model running Android 7.
 */
package com.autonavi.business.map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.autonavi.foundation.utils.Constant;
import com.autonavi.minimap.common.R;
import com.autonavi.services.push.notification.NotificationCenter;
import com.autonavi.services.push.notification.NotificationChannelIds;

import unnamed.KeepAliveHelper;

/**
 * 前台保活服务，通过常驻通知将进程保持在前台
 */
public class KeepAliveService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The helper is enabled both when a client binds and when one unbinds, so it stays enabled
        // until onDestroy.
        KeepAliveHelper.initialize();
        KeepAliveHelper.enable();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        KeepAliveHelper.initialize();
        KeepAliveHelper.enable();
        return super.onUnbind(intent);
    }

    /**
     * The binder returns this service instance, so clients in the same process call
     * updateBackStageInfo and clearPush on it directly.
     */
    private MyBinder mBinder = new MyBinder();

    public class MyBinder extends Binder {

        public KeepAliveService getService() {
            return KeepAliveService.this;
        }

    }

    /**
     * Static and non-final: cancelNotification and updateBackStageInfo both change it, so the id
     * used depends on the latest call.
     */
    private static int NOTIFICATION_ID = 10000;
    private NotificationManager mNotificationManager;

    /**
     * The last icon, title and text shown, compared on the next update to decide whether to cancel
     * first.
     */
    private int mCurIconResId;
    private String mCurTitle;
    private String mCurContent;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 清空推送内容
     */
    public void clearPush() {
        cancelNotification();

        mCurIconResId = 0;
        mCurTitle = "";
        mCurContent = "";
    }

    /**
     * 更新通知信息
     */
    public void updateBackStageInfo(NotificationChannelIds channelIds, int icon, String title, String desc) {
        // A non-positive icon falls back to v3_icon, and the later comparison and stored value use
        // that fallback.
        if (icon <= 0) {
            icon = R.drawable.v3_icon;
        }

        // 重置notification防止不消失问题
        if (mCurIconResId != icon || !TextUtils.equals(title, mCurTitle) || !TextUtils.equals(desc, mCurContent)) {
            cancelNotification();
        }

        mCurIconResId = icon;
        mCurTitle = title;
        mCurContent = desc;

        Intent intent = new Intent();
        // Tapping opens the launcher activity, and CLEAR_TOP with SINGLE_TOP reuses an existing
        // instance instead of stacking a new one.
        intent.setComponent(new ComponentName(this, Constant.LAUNCHER_ACTIVITY_NAME));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Bundle b = new Bundle();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
                                                        .setSmallIcon(R.drawable.notification_icon)
                                                        .setTicker(title)
                                                        .setWhen(System.currentTimeMillis())
                                                        .setContentTitle(title)
                                                        .setContentText(desc)
                                                        .setContentIntent(pendingIntent)
                                                        .setExtras(b)
                                                        .setAutoCancel(false)
                                                        .setOngoing(true);

        NotificationCenter.setChannelId(builder, channelIds);

        Notification notification = null;
        // builder.build needs API 16; older releases use getNotification.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification =  builder.getNotification();
        }
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFICATION_ID, notification);

        // The first post uses the id in effect before the channel switch below.
        startForeground(NOTIFICATION_ID, notification);

        // 当导航时，使用另一个notifyId
        if (NotificationChannelIds.ROUTE_CAR.getId().equals(channelIds.getId())){
            NOTIFICATION_ID = 99910001;
        } else {
            NOTIFICATION_ID = 10000;
        }

        // The builder is built a second time and posted under the id chosen just above.
        showNotification(builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopForeground(true) removes the notification, and clearPush then cancels again and
        // resets the stored fields and the id.
        stopForeground(true);
        clearPush();
        KeepAliveHelper.disable();
    }

    /**
     * 展示通知
     */
    private void showNotification(Notification notification) {
        // 对于Smartisan OS版本，手动调用一次notify
        if (isSmarTisanOs105Platform7()){
            startForeground(NOTIFICATION_ID, notification);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * 取消通知
     */
    private void cancelNotification() {
        // On that device the notification is also cancelled explicitly. In every case the id then
        // returns to 10000 for the next post.
        if (isSmarTisanOs105Platform7()) {
            stopForeground(true);
            mNotificationManager.cancel(NOTIFICATION_ID);
        } else {
            stopForeground(true);
        }
        NOTIFICATION_ID = 10000;
    }

    /**
     * 判断是否是Smartisan OS105 产品，且系统版本是Android 7
     */
    private static boolean isSmarTisanOs105Platform7() {
        // API levels 24 and 25 are Android 7.0 and 7.1, and brand and model are compared ignoring
        // case.
        return ("SMARTISAN".equalsIgnoreCase(Build.BRAND)) && ("OS105".equalsIgnoreCase(Build.MODEL))
                && (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25);
    }
}
