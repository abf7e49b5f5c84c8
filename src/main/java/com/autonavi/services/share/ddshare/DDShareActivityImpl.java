package com.autonavi.services.share.ddshare;

import android.app.Activity;
import android.content.Intent;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ddshare.IDDShareActivityUtil;

/**
 * Handles what the share entry activity receives: the share result code (extra "errCode", 0
 * shared; a missing code counts as cancelled) goes to the scripts as the module message
 * "ddshare_result", and the entry activity closes.
 */
public class DDShareActivityImpl implements IDDShareActivityUtil {

    public static final String MESSAGE_KEY = "ddshare_result";
    public static final int CODE_CANCELLED = -2;

    @Override
    public void handleIntent(Activity activity, Intent intent) {
        // A null intent counts as cancelled too.
        int code = intent != null ? intent.getIntExtra("errCode", CODE_CANCELLED) : CODE_CANCELLED;
        // The code goes as decimal text, for example "0" or "-2".
        Ajx.getInstance().postModuleMessageToAjx(MESSAGE_KEY, String.valueOf(code));
        // The entry activity closes whatever the code was.
        activity.finish();
    }
}
