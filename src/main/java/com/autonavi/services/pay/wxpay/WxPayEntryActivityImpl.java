package com.autonavi.services.pay.wxpay;

import android.app.Activity;
import android.content.Intent;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.wxpay.IWxPayEntryActivityUtil;

/**
 * Handles what the pay entry activity receives: the pay result code (extra "errCode", 0 paid;
 * a missing code counts as not paid) goes to the scripts as the module message "wxpay_result",
 * and the entry activity closes.
 */
public class WxPayEntryActivityImpl implements IWxPayEntryActivityUtil {

    public static final String MESSAGE_KEY = "wxpay_result";
    public static final int CODE_NOT_PAID = -2;

    @Override
    public void handleIntent(Activity activity, Intent intent) {
        // A null intent and a missing extra both count as not paid (-2).
        int code = intent != null ? intent.getIntExtra("errCode", CODE_NOT_PAID) : CODE_NOT_PAID;
        Ajx.getInstance().postModuleMessageToAjx(MESSAGE_KEY, String.valueOf(code));
        // The entry activity closes on every intent, whatever the code.
        activity.finish();
    }
}
