/* Stand-in for the device's camera app, as the app's camera helper starts it: the "camera" shoots
 * the picture that the host set with setPicture. Without one the device has no camera and starting
 * it fails as a missing camera app does. The shot comes back through the activity result: the host
 * answers the started capture intent with takeShot(). */
package com.autonavi.services.photograph;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import com.autonavi.common.Callback;

import java.util.HashMap;
import java.util.Map;

public final class GxdCamera {
    private static final String EXTRA_DIR = "camera_dir";
    private static final String EXTRA_PARAMETER = "camera_parameter";
    private static final String KEY_PATH = "camera_pic_path";
    private static final String KEY_ORIENTATION = "shooted_orientation";

    private static String sPicture;
    private static int sOrientation;

    private GxdCamera() {
    }

    /** What the camera sees: a picture file and the orientation it is held in (null: no camera). */
    public static void setPicture(String path, int orientation) {
        sPicture = path;
        sOrientation = orientation;
    }

    /** Opens the camera; the shot is saved under the folder dir (relative to external storage). */
    public static void start3rdCamera(String dir, Activity activity, int requestCode, Callback<Object> callback) {
        start3rdCameraWithParameter(dir, activity, requestCode, callback, null);
    }

    /** As start3rdCamera, with the example the camera shows (JSON text) as parameter. */
    public static void start3rdCameraWithParameter(String dir, Activity activity, int requestCode,
                                                   Callback<Object> callback, String parameter) {
        if (sPicture == null) {
            throw new ActivityNotFoundException("no camera on this device");
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(EXTRA_DIR, dir);
        intent.putExtra(EXTRA_PARAMETER, parameter);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The camera's answer to a capture intent: the picture it shot and its orientation. */
    public static Intent takeShot() {
        Intent data = new Intent();
        data.putExtra(KEY_PATH, sPicture);
        data.putExtra(KEY_ORIENTATION, sOrientation);
        return data;
    }

    /** Reads the camera's answer: "camera_pic_path" and "shooted_orientation", null without a shot. */
    public static Map<String, Object> on3rdCameraActivityResult(Intent data) {
        if (data == null || data.getStringExtra(KEY_PATH) == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        result.put(KEY_PATH, data.getStringExtra(KEY_PATH));
        result.put(KEY_ORIENTATION, data.getIntExtra(KEY_ORIENTATION, 0));
        return result;
    }
}
