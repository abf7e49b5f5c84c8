/*
 * Sets up notification delivery at startup. It creates the high-importance notification channel
 * that PushManager posts into, then starts the cloud push service and registers the device-vendor
 * push channels. init is the only public entry and runs initChannel, then initCloudPush, which
 * creates the channel again before registering. When cloud registration succeeds, the callback
 * logs the device id and asks the account service to bind push. Any exception during setup is
 * swallowed, so a failure can leave push partly set up with no signal to the caller.
 */
package com.autonavi.services.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.common.utils.Logs;
import com.autonavi.minimap.connection.RemoteLog;
import com.autonavi.services.account.api.IAccountService;

public class NotificationInitializer {
    private static final int ADVANCED_CUSTOM_NOTIFICATION_ID = 1;
    /**
     * PushManager sets this id on every notification it builds, so it must match the channel that
     * initChannel creates.
     */
    public static final String YY_CHANNEL_ID = "100000";

    /**
     * Catching Exception keeps startup going if any step throws, but every step after the throwing
     * call is skipped.
     */
    public static void init(final Context context, String accessID, String accessSECRET, final String miAppid, final String miAppkey, final String oppAppkey, final String oppoAppSecrect, final String meizuAppid, final String meizuAppkey) {
        try {
            initChannel(context);
            initCloudPush(context, accessID, accessSECRET, miAppid, miAppkey, oppAppkey, oppoAppSecrect, meizuAppid, meizuAppkey);
        } catch (Exception e) {
        }
    }

    private static void initChannel(Context context) {
        // Channels exist only from API 26, so older devices get no channel here.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(YY_CHANNEL_ID, "系统通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Android reads the array as alternating off and on times in milliseconds: wait 100,
            // vibrate 200, wait 300, vibrate 400, and so on.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static void initCloudPush(final Context context, String accessID, String accessSECRET, final String miAppid, final String miAppkey, final String oppAppkey, final String oppoAppSecrect, final String meizuAppid, final String meizuAppkey) {
        initChannel(context);
        PushServiceFactory.init(context);

        // The result arrives later through the callback, and the vendor registrations below run
        // without waiting for it.
        PushServiceFactory.getCloudPushService().register(context, accessID, accessSECRET,new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Logs.i("PushService", "init cloudchannel success:" + response);
                Logs.i("PushService", "pushDeviceId:" + PushServiceFactory.getCloudPushService().getDeviceId());
                RemoteLog.log(3, "PUSH", "deviceId=" + PushServiceFactory.getCloudPushService().getDeviceId());
                // Binding runs only after a successful registration, and it is skipped with no
                // retry if the account bundle service is not found.
                IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
                if (accountService != null) {
                    accountService.bindPushService();
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Logs.i("PushService", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        // Each vendor channel takes its own credentials from init's arguments, while Huawei takes
        // the global application object instead of the passed context.
        HuaWeiRegister.register(AMapAppGlobal.getApplication());
        MiPushRegister.register(context, miAppid, miAppkey);
        OppoRegister.register(context, oppAppkey, oppoAppSecrect);//注册 oppo 通道
        MeizuRegister.register(context, meizuAppid, meizuAppkey);
        VivoRegister.register(context);
    }
}
