package com.autonavi.minimap.wxpay;

import android.app.Activity;
import android.content.Intent;

/**
 * What the pay entry activity hands its intent to; the app registers one at start.
 */
public interface IWxPayEntryActivityUtil {
    /** Handles the intent (a pay result) that the entry activity was started or resumed with. */
    void handleIntent(Activity activity, Intent intent);
}
