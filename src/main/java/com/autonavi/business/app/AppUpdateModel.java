package com.autonavi.business.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.app.update.AppUpdateInfo;
import com.autonavi.foundation.utils.MapSharePreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the newest published app version, which the cloud config keeps under
 * {@link #CLOUD_CONFIG_KEY}, against the installed one and offers the update in a dialog. An
 * optional update is offered once per run; a required one on every check and cannot be put off.
 */
public class AppUpdateModel {
    public static final String CLOUD_CONFIG_KEY = "app_update_info";

    private final Activity mHost;
    private AlertDialog mDialog;
    /**
     * Kept per instance, so an optional update is offered at most once by each model.
     */
    private boolean mOffered;

    public AppUpdateModel(Activity host) {
        mHost = host;
    }

    /**
     * @param isInit true for the check at start-up, false for the checks when the app comes back.
     */
    public void checkAppinitUpdate(boolean isInit) {
        AppUpdateInfo info = readUpdateInfo();
        // Missing or unparsable config, or a version not newer than the installed one, offers
        // nothing.
        if (info == null || compareVersion(info.mVersion, installedVersion()) <= 0) {
            return;
        }
        // Never shows two dialogs. A required update is offered again on every check once its
        // dialog is gone.
        if ((mOffered && !info.mForce) || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        mOffered = true;
        showDialog(info);
    }

    public void onDestory() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared so a later check is not blocked by the old dialog.
        mDialog = null;
    }

    private AppUpdateInfo readUpdateInfo() {
        String config = new MapSharePreference(MapSharePreference.SharePreferenceName.APP_Cloud_Config)
                .getStringValue(CLOUD_CONFIG_KEY, "");
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            return AppUpdateInfo.parse(new JSONObject(config));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String installedVersion() {
        try {
            return mHost.getPackageManager().getPackageInfo(mHost.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "" compares as 0, so any published version with a non-zero part is newer.
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers, e.g. "1.10" is newer than "1.9".
     */
    static int compareVersion(String a, String b) {
        // null counts as empty, and a missing part counts as 0: "1.0" equals "1", and "1.10" beats
        // "1.9" because 10 > 9.
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parse(pa[i]) : 0;
            int vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A non-numeric part counts as 0, so "1.2-beta" compares equal to "1".
            return 0;
        }
    }

    private void showDialog(final AppUpdateInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mHost)
                .setTitle("New version " + info.mVersion)
                .setMessage(info.mDesc)
                .setCancelable(!info.mForce)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping Update closes the dialog; a required update is offered again on
                        // the next check.
                        mHost.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.mUrl)));
                    }
                });
        if (!info.mForce) {
            builder.setNegativeButton("Later", null);
        }
        // Kept so checkAppinitUpdate can tell a dialog is showing and onDestory can dismiss it.
        mDialog = builder.show();
    }
}
