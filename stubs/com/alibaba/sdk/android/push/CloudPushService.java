/* Stand-in for the cloud push SDK (com.alibaba.sdk.android.push): the push channel of this device.
 * register(...) checks the app's key and secret, gives the device an id and opens the channel.
 * Host entry: CloudPushService.send(title, summary, extras) delivers a notification to the registered app
 * as a broadcast to the app's package: action ACTION_NOTIFICATION, String extras EXTRA_TITLE and
 * EXTRA_SUMMARY, and EXTRA_EXTRAS, a HashMap<String, String> of the message's extra fields. It returns
 * false while no app is registered. bindAccount ties the registered device to an account; getAccount reads it back. */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CloudPushService {
    public static final String ACTION_NOTIFICATION = "com.alibaba.push2.action.NOTIFICATION_RECEIVED";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRAS = "extraMap";

    private static volatile CloudPushService registered;

    private Context context;
    private volatile String deviceId;
    private volatile String account;

    /** The device id is derived from the app's package and key, so it stays the same for every register. */
    public void register(Context context, String appKey, String appSecret, CommonCallback callback) {
        if (appKey == null || appKey.trim().isEmpty() || appSecret == null || appSecret.trim().isEmpty()) {
            if (callback != null) {
                callback.onFailed("10001", "appKey or appSecret is empty");
            }
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        deviceId = UUID.nameUUIDFromBytes((this.context.getPackageName() + "/" + appKey).getBytes())
                .toString().replace("-", "");
        registered = this;
        if (callback != null) {
            callback.onSuccess("success");
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Ties this device to the account, so pushes for the account reach it; fails before register. */
    public void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null || account == null || account.isEmpty()) {
            if (callback != null) {
                callback.onFailed("10002", deviceId == null ? "device not registered" : "account is empty");
            }
            return;
        }
        this.account = account;
        if (callback != null) {
            callback.onSuccess(account);
        }
    }

    public String getAccount() {
        return account;
    }

    /** Host entry: pushes a notification to the registered app; false when nothing is registered. */
    public static boolean send(String title, String summary, Map<String, String> extras) {
        CloudPushService service = registered;
        if (service == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_NOTIFICATION);
        intent.setPackage(service.context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SUMMARY, summary);
        intent.putExtra(EXTRA_EXTRAS, extras == null ? new HashMap<String, String>() : new HashMap<>(extras));
        service.context.sendBroadcast(intent);
        return true;
    }
}
