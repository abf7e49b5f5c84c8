/*
 * Runs startup and teardown work tied to the lifecycle of the start-process activity, and leaves
 * the start, pause, stop and focus hooks empty. Each resume initializes JS authorization and
 * queues a background task that clears notifications. When the app was not started as the launch
 * start app, resume also queues a task, passing 10000L to TaskRunner, that logs an online debug
 * event and triggers an ALC log upload. Destroy shuts down the config center, the connectivity
 * monitor and the app manager, in that order.
 */
package com.autonavi.business.startprocess.impl;

import android.app.Activity;
import android.content.Context;

import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.application.MapApplication;
import com.autonavi.business.configmanager.ConfigCenterManager;
import com.autonavi.business.startprocess.inter.IStartProcessActivityLifeNode;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.foundation.utils.AppManager;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.jsaction.auth.JsAuthorizeManager;
import com.autonavi.minimap.alc.model.ALCTriggerType;
import com.autonavi.services.push.INotificationService;
import com.autonavi.utils.device.ConnectivityMonitor;

import org.json.JSONObject;

import unnamed.ALCLogUploader;
import unnamed.TaskRunner;

public class StartProcessActivityLifeImpl implements IStartProcessActivityLifeNode {
    /**
     * Set while a notification-clearing task is queued or running, so repeated resumes do not
     * queue a second one; the task resets it in its finally block so a later resume can clear
     * again.
     */
    private boolean isClearNotification = false;


    @Override
    public void startProcessActivityStartTask(Activity context) {

    }

    @Override
    public void startProcessActivityResumeTask(final Context context) {
        JsAuthorizeManager.initOnAppStart();
        clearBadgeNumber();
        // The delayed log upload happens only when this static flag is false.
        if (!MapApplication.isLaunchStartApp) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    //上传日志
                    try {
                        // A failure while building or sending the log event is printed and
                        // swallowed, and the ALC upload below still runs because it sits outside
                        // the try.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", "alc_appInitUploadALCLog");
                        jsonObject.put("appSign", ApplicationUtil.getCurAppSignInfo(context));
                        Ajx3ActionLogUtil.actionEventOnline("debug-log", "alc_appInitUploadALCLog", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ALCLogUploader.trigger(ALCTriggerType.appEnterForeground);
                }
            }, 10000L);
        }
    }

    private void clearBadgeNumber() {
        if (!isClearNotification) {
            isClearNotification = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The notification service may be unavailable, in which case nothing is
                        // cleared; any exception is printed and the flag is still reset.
                        final INotificationService service = BundleServiceManager.getInstance().getBundleService(INotificationService.class);
                        if (null != service) {
                            service.clearNotification();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isClearNotification = false;
                    }
                }
            });
        }
    }

    @Override
    public void startProcessActivityPauseTask(Context context) {

    }

    @Override
    public void startProcessActivityStopTask(Activity context) {

    }

    @Override
    public void startProcessActivityDestroyTask(Context context) {
        // All three teardown calls run on the calling thread with the given context, and no
        // exception handling surrounds them.
        ConfigCenterManager.getInstance().onDestroy();
        ConnectivityMonitor.getInstance().uninstall(context);
        AppManager.getInstance().destroy();
    }

    @Override
    public void startProcessActivityWindowsChangeTask(boolean hasFocus) {

    }
}
