/*
 * Launches a motion-liveness face check from an Ajx3 page and reports its outcome to a JavaScript
 * callback. start() clears state left from the last run and checks camera permission. When
 * permission is missing, RpsdkPermissionActivity asks for it and answers through a ResultReceiver.
 * startActivity() parses the JSON config into fields, passes them as intent extras, registers an
 * STCallback and launches MotionLivenessActivity for a result. The outcome arrives either through
 * that STCallback or through onActivityResult, which reports a cancel only when no callback result
 * came first. The two boolean flags are shared state that keep each run to a single report.
 */
package com.autonavi.services.account.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.foundation.utils.PermissionUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.connection.RemoteLog;
import com.autonavi.services.account.ajx.ModuleAccount;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.liveness.motion.call.STCallback;
import com.sensetime.liveness.motion.call.STCallbackImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

public class ShangTangManager {

    /**
     * Set once the run has ended through onActivityResult, finish or a permission denial, so a
     * later onActivityResult reports nothing and finish does not launch the activity again.
     */
    private boolean mIsSTActivityBacked = false;
    /**
     * Set when the STCallback has delivered a result, so onActivityResult does not also report a
     * cancel.
     */
    private boolean mIsSuccessOrFaildCallbacked = false;
    private JsFunctionCallback mJsCallback;
    /**
     * These codes go out as strings in the code argument of onCallback, always together with
     * verifyState -1.
     */
    public static final int ST_ERROR_CODE_DENIED = 20000;
    public static final int ST_ERROR_CODE_CANCEL = 20001;
    public static final int ST_SCAN_REQ_CODE = 10009;
    /**
     * JSON keys that handleJsonToParams reads from the config string.
     */
    public static final String LIVENESS_SEQUENCE = "livenessSequence";
    public static final String TIMEOUTD_URATION = "timeOutDuration";
    public static final String COMPLEXITY = "complexity";
    public static final String HACKNESS_THRESHOLDSCORE = "hacknessThresholdScore";
    public static final String BROW_OCCLUSION = "browOcclusion";
    public static final String VOICE_PROMPT = "voicePrompt";

    private static ShangTangManager mInstance;

    private ShangTangManager() {
    }

    /**
     * Lazily creates the single instance on first call, with no locking.
     */
    public static ShangTangManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShangTangManager();
        }
        return mInstance;
    }

    /**
     * Filled by handleJsonToParams and sent as intent extras by startActivity; values from an
     * earlier run remain if a later parse fails.
     */
    private int[] livenessSequence;
    private int timeOutDuration;
    private int complexity;
    private float hacknessThresholdScore;
    private boolean browOcclusion;
    private boolean voicePrompt;

    /**
     * Logs the raw config, then parses it; {"livenessSequence":[0,1]} yields timeout 10,
     * complexity 1, threshold 0.95f, brow occlusion off and voice prompt on. Parse errors are only
     * printed.
     */
    public void handleJsonToParams(String jsonConfig) {
        Map<String, String> params = new HashMap<>();
        params.put("jsonConfig", jsonConfig);
        params.put("action", "STSDK.start");
        OfflineActionLog.a("native", "stfacesdk", params);
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);
            // getJSONArray throws when the key is missing, and this comes first, so a config
            // without livenessSequence skips every setter below and leaves the older values in
            // place.
            setLivenessSequence(jsonObject.getJSONArray(LIVENESS_SEQUENCE));
            setTimeOutDuration(jsonObject.optInt(TIMEOUTD_URATION, 10));
            setComplexity(jsonObject.optInt(COMPLEXITY, 1));
            setHacknessThresholdScore(jsonObject.optDouble(HACKNESS_THRESHOLDSCORE, 0.95));
            setBrowOcclusion(jsonObject.optInt(BROW_OCCLUSION, 0));
            setVoicePrompt(jsonObject.optInt(VOICE_PROMPT, 1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the image at the fixed path so that a path reported by this run cannot refer to a
     * file left from an earlier one.
     */
    private void reset() {
        mIsSTActivityBacked = false;
        mIsSuccessOrFaildCallbacked = false;
        STCallbackImpl.getInstance().setShouldFinished(false);
        deleteImage();
    }

    public void start(final Ajx3Page ajx3Page, final String jsonConfig) {
        reset();
        RemoteLog.log(Log.DEBUG, "shangtang", "STSDK.start");
        final Context context = AMapAppGlobal.getApplication();
        if (!PermissionUtil.hasSelfPermission(context, Manifest.permission.CAMERA)) {
            // The handler is bound to the top activity's main looper, so onReceiveResult runs on
            // the main thread.
            ResultReceiver receiver = new ResultReceiver(new Handler(AMapAppGlobal.getTopActivity().getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    RemoteLog.log(Log.DEBUG, "shangtang", "STSDK.onReceiveResult");
                    // Only resultCode 1 counts as granted; any other code is reported as a denial.
                    if (resultCode == 1) {
                        startActivity(ajx3Page, jsonConfig);
                    } else {
                        onPermissonDenied();
                    }

                }
            };

            Intent intent = new Intent(AMapAppGlobal.getTopActivity(), RpsdkPermissionActivity.class);
            // NEW_TASK is set on the permission activity's intent before it is started from the
            // top activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("result_receiver", receiver);
            AMapAppGlobal.getTopActivity().startActivity(intent);

        } else {
            startActivity(ajx3Page, jsonConfig);
        }

    }

    /**
     * Reached directly from start or after permission is granted; it parses the config again on
     * each call.
     */
    public void startActivity(Ajx3Page ajx3Page, String jsonConfig) {
        RemoteLog.log(Log.DEBUG, "shangtang", "STSDK.startActivity");
        handleJsonToParams(jsonConfig);
        Intent intent = new Intent(ajx3Page.getContext(), MotionLivenessActivity.class);
        intent.putExtra("extra_sequences", getLivenessSequence());//活体检测动作序列
        intent.putExtra("extra_timeout", getTimeOutDuration());//设置超时时长
        intent.putExtra("extra_difficulty", getComplexity());//设置活体检测难度
        intent.putExtra("extra_threshold", getHacknessThresholdScore());//设置防攻击的阈值
        intent.putExtra("extra_occlusion", getBrowOcclusion());//活体动作遮挡
        intent.putExtra("extra_voice", getVoicePrompt());//语音提示

        intent.putExtra("extra_approot", "jyj");
        intent.putExtra("extra_app_key", "YOUR_APP_KEY");
        intent.putExtra("extra_app_secret", "YOUR_APP_SECRET");
        // The callback is registered before the activity starts, so a result the activity delivers
        // has a receiver.
        registerCallback();
        ajx3Page.startActivityForResult(intent, ST_SCAN_REQ_CODE);
    }

    private void registerCallback() {
        STCallbackImpl.getInstance().setCallback(new STCallback() {
            @Override
            public void callback(Map<String, String> stringStringMap) {
                mIsSuccessOrFaildCallbacked = true;
                RemoteLog.log(Log.DEBUG, "shangtang", "STSDK-STCallback.callback");
                // Integer.valueOf throws on a missing or non-numeric status code. Only status 1
                // carries the image path; every other status sends an empty file name.
                int faceVerifyState = Integer.valueOf(stringStringMap.get("result_status_code"));
                //后台内部错误码
                String s_code = stringStringMap.get("result_cloud_internal_error");
                String result = stringStringMap.get("result_sdk_error_code");
                String file_name = faceVerifyState == 1 ? getImagePath() : "";
                onCallback(faceVerifyState, s_code, result, "", file_name);
            }
        });
    }


    /**
     * The request and result codes are only logged. Only the first call after a run starts can
     * report, and it reports -1 with "20001" when no STCallback result arrived.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RemoteLog.log(Log.DEBUG, "shangtang", "STSDK.onActivityResult-resultCode = " + resultCode);
        if (!mIsSTActivityBacked) {
            mIsSTActivityBacked = true;
            if (!mIsSuccessOrFaildCallbacked) {
                onCallback(-1, ST_ERROR_CODE_CANCEL + "", "", "", "");
            }
        }
    }

    /**
     * The "callback" log entry records whether a JS callback was present; without one, the result
     * is only logged.
     */
    private void onCallback(int verifyState, String s_code, String result, String code, String image_name) {
        RemoteLog.log(Log.DEBUG, "shangtang", "STSDK.onCallback- " + verifyState + "; " + s_code + "; " + result + "; " + image_name);
        Map<String, String> params = new HashMap<>();
        params.put("verifyState", String.valueOf(verifyState));
        params.put("code", s_code);
        params.put("result", result);
        // Defaults to the "no callback" marker and is overwritten below when the callback exists.
        params.put("callback", "callback == null");
        if (mJsCallback != null) {
            params.put("callback", "success");
            mJsCallback.callback(verifyState, s_code, result, code, image_name);
        }
        OfflineActionLog.a("native", "stfacesdk", params);
    }

    /**
     * recycle first clears both callbacks, so later results reach no JS code. If the activity has
     * not returned yet, MotionLivenessActivity is started again with no extras and the run is
     * marked as ended.
     */
    public void finish(Ajx3Page ajx3Page) {
        RemoteLog.log(Log.DEBUG, "shangtang", "STSDK.finish");
        recycle();
        if (!mIsSTActivityBacked) {
            mIsSTActivityBacked = true;
            ajx3Page.startActivity(new Intent(ajx3Page.getContext(), MotionLivenessActivity.class));
        }
    }

    private void recycle() {
        STCallbackImpl.getInstance().setCallback(null);
        setJsCallback(null);
        // The flag on STCallbackImpl is set to true here and reset to false by reset() at the next
        // start.
        STCallbackImpl.getInstance().setShouldFinished(true);
    }

    private void onPermissonDenied() {
        // Marking the run as ended keeps a later onActivityResult from also reporting a cancel.
        mIsSTActivityBacked = true;
        onCallback(-1, ST_ERROR_CODE_DENIED + "", "", "", "");
    }

    private void deleteImage() {
        File file = new File(getImagePath());
        if (file.exists()) {
            file.delete();
        }
    }

    public void setJsCallback(JsFunctionCallback jsCallback) {
        mJsCallback = jsCallback;
    }

    /**
     * Fixed location <app SD card dir>/stface/0.jpg; reset deletes it and a successful callback
     * reports it.
     */
    private String getImagePath() {
        return FileUtil.getAppSDCardFileDir() + "/stface" + File.separator + "0.jpg";
    }

    public int[] getLivenessSequence() {
        return livenessSequence;
    }

    /**
     * Each element is cast to int, so a non-integer element such as 1.5 throws; the error is
     * caught and the array keeps zeros from that index on.
     */
    public void setLivenessSequence(JSONArray livenessSequence) {
        try {
            this.livenessSequence = new int[livenessSequence.length()];
            for (int i = 0; i < livenessSequence.length(); i++) {
                this.livenessSequence[i] = (int) livenessSequence.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTimeOutDuration() {
        return timeOutDuration;
    }

    private void setTimeOutDuration(int timeOutDuration) {
        this.timeOutDuration = timeOutDuration;
    }

    public int getComplexity() {
        return complexity;
    }

    private void setComplexity(int complexity) {
        this.complexity = complexity;
    }

    public float getHacknessThresholdScore() {
        return hacknessThresholdScore;
    }

    private void setHacknessThresholdScore(double hacknessThresholdScore) {
        // Narrowed to float, so 0.95 is stored as the nearest float value.
        this.hacknessThresholdScore = (float) hacknessThresholdScore;
    }

    public boolean getBrowOcclusion() {
        return browOcclusion;
    }

    private void setBrowOcclusion(int browOcclusion) {
        // Only exactly 1 turns this on; 0, 2 or any other value gives false.
        this.browOcclusion = browOcclusion == 1 ? true : false;
    }

    public boolean getVoicePrompt() {
        return voicePrompt;
    }

    private void setVoicePrompt(int voicePrompt) {
        this.voicePrompt = voicePrompt == 1 ? true : false;
    }

    /**
     * Calls shangTangFaceScan with empty strings and a null callback, but only when the current
     * page context is an Ajx3Page with an "account" module.
     */
    private void startAct() {
        IPageContext pageContext = AMapPageUtil.getPageContext();
        if (pageContext instanceof Ajx3Page) {
            Ajx3Page ajx3Page = (Ajx3Page) pageContext;
            ModuleAccount moduleAccount = (ModuleAccount) ajx3Page.getAjxView().getJsModule("account");
            if (moduleAccount != null) {
                moduleAccount.shangTangFaceScan("", "", null);
            }
        }
    }
}
