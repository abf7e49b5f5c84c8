package com.autonavi.business.app.init;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.wing.WingApplication;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.UserIdentifierTool;
import com.autonavi.server.aos.serverkey;

/**
 * Start-up step that moves device identifiers written in plain text by older versions into the
 * encoded form that {@link UserIdentifierTool} reads. It runs once per installation.
 */
public class SpEncpytTransfer extends Initialization {
    private static final String KEY_DONE = "sp_encrypt_transfer_done";
    private static final String[] KEYS = {UserIdentifierTool.KEY_IMEI, UserIdentifierTool.KEY_IMEI_OLD};

    @Override
    public void doInitialization(WingApplication application) {
        SharedPreferences sp = new MapSharePreference("SharedPreferences").sharedPrefs();
        // The flag stops later runs even if a plain value shows up again.
        if (sp.getBoolean(KEY_DONE, false)) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        for (String key : KEYS) {
            // "" when the key is missing, and then it is skipped.
            String value = sp.getString(key, "");
            // A value that does not decode was stored before encoding was introduced.
            if (!TextUtils.isEmpty(value) && TextUtils.isEmpty(serverkey.amapDecode(value))) {
                editor.putString(key, serverkey.amapEncode(value));
            }
        }
        // The flag goes in the same edit as the values. If apply is lost, the next start repeats
        // the step, and values already encoded decode and are left alone.
        editor.putBoolean(KEY_DONE, true).apply();
    }

    @NonNull
    @Override
    String getBizName() {
        return "SpEncpytTransfer";
    }
}
