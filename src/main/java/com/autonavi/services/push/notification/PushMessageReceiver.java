/*
 * Filters the push broadcasts, then turns the intent extras into the title, summary and map that
 * PushManager.onMessage takes.
 */
package com.autonavi.services.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.autonavi.services.push.notification.util.PushManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the push channel's notification messages and hands them to PushManager, while the
 * user's push setting is on.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The checks run in this order, so startPush is asked only for notification broadcasts;
        // when it returns false the message is dropped.
        if (!CloudPushService.ACTION_NOTIFICATION.equals(intent.getAction()) || !PushManager.startPush(context)) {
            return;
        }
        Serializable extras = intent.getSerializableExtra(CloudPushService.EXTRA_EXTRAS);
        // The extras arrive as a Serializable; anything that isn't a Map, a missing extra
        // included, becomes an empty map, so onMessage never gets null. The cast is unchecked, so
        // the values are taken to be strings.
        @SuppressWarnings("unchecked")
        Map<String, String> map = extras instanceof Map ? (Map<String, String>) extras : new HashMap<String, String>();
        PushManager.onMessage(context, intent.getStringExtra(CloudPushService.EXTRA_TITLE),
                intent.getStringExtra(CloudPushService.EXTRA_SUMMARY), map);
    }
}
