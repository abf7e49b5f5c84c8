package com.autonavi.foundation.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests. A request goes through the activity, which must be an
 * {@link IPermissionRequestListener}: it keeps the callback and calls it with the result
 * (request code {@link #REQUEST_CODE_PERMISSIONS} for runtime permissions,
 * {@link #REQUEST_CODE_WRITE_SETTINGS} for the system-settings page).
 */
public class PermissionUtil {
    /**
     * The activities' result handlers must match these codes to find the stored callback.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 1;
    public static final int REQUEST_CODE_WRITE_SETTINGS = 1701;

    /** Whether the base permissions (and the privacy consent) were granted at start. */
    public static boolean BasePermissionReady = false;

    /** Implemented by the activities that carry permission requests out. */
    public interface IPermissionRequestListener {
        /** Keeps the callback for the next runtime-permission result. */
        void setPermissionRequestListener(PermissionRequestCallback callback);

        /** Keeps the callback for the result of a settings page opened for a permission. */
        void setPermissionRequestPageListener(PermissionRequestCallback callback);
    }

    /** Told once whether the permission was granted: run() when it was, reject() when not. */
    public static abstract class PermissionRequestCallback {
        /**
         * Each outcome reaches exactly one of run() and reject().
         */
        public void callback(boolean granted) {
            if (granted) {
                run();
            } else {
                reject();
            }
        }

        protected abstract void run();

        /** Nothing more happens on refusal unless a subclass says so. */
        protected void reject() {
        }
    }

    /**
     * Only PERMISSION_GRANTED counts as granted.
     */
    public static boolean hasSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteExternalStorage() {
        // Checked against the application context, so no activity is needed.
        return hasSelfPermission(AMapAppGlobal.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Checks the permissions and asks for the missing ones; the callback gets the outcome. */
    public static void checkSelfPermission(Activity activity, String[] permissions, PermissionRequestCallback callback) {
        List<String> missing = new ArrayList<>();
        // An empty array has nothing missing, so it answers true at once. A null array throws.
        for (String permission : permissions) {
            if (!hasSelfPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Answered synchronously, before this method returns.
            callback.callback(true);
            return;
        }
        if (!(activity instanceof IPermissionRequestListener)) {
            // Nobody would hand the result back.
            callback.callback(false);
            return;
        }
        ((IPermissionRequestListener) activity).setPermissionRequestListener(callback);
        // Only the missing permissions are asked for. The callback was stored just before, so the
        // result can reach it.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    /** Whether the app may change system settings (always so before Android 6). */
    public static boolean hasWritingPermission(Context context) {
        // VERSION_CODES.M is API 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /** Whether the app may draw over other apps (always so before Android 6). */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Answers at once when the app may change system settings; otherwise opens the system page
     * that grants it and leaves the answer to the activity's result handling.
     */
    public static void checkWritingPermission(Activity activity, PermissionRequestCallback callback) {
        if (hasWritingPermission(activity)) {
            callback.callback(true);
            return;
        }
        // As with runtime permissions: without a listener no result would come back.
        if (!(activity instanceof IPermissionRequestListener)) {
            callback.callback(false);
            return;
        }
        ((IPermissionRequestListener) activity).setPermissionRequestPageListener(callback);
        // The "package:" URI opens the page for this app directly, not the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        // The outcome arrives in the activity's onActivityResult under
        // REQUEST_CODE_WRITE_SETTINGS.
        activity.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
    }
}
