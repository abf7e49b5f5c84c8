package com.autonavi.services.account.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

/**
 * Asks for the camera before a face scan. The ResultReceiver in the extra "result_receiver" gets
 * resultCode 1 when the camera may be used and 0 otherwise (also when the screen closes first).
 */
public class RpsdkPermissionActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private ResultReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a receiver the permission is still asked, but nobody hears the answer.
        mReceiver = getIntent().getParcelableExtra("result_receiver");
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            answer(true);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // An empty result (the request was interrupted) counts as denied.
            answer(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers closing without an answer. After answer() the receiver is null, so nothing is
        // sent twice.
        send(false);
        super.onDestroy();
    }

    private void answer(boolean granted) {
        send(granted);
        finish();
    }

    private void send(boolean granted) {
        if (mReceiver != null) {
            mReceiver.send(granted ? 1 : 0, null);
            // Cleared so only the first answer is ever sent.
            mReceiver = null;
        }
    }
}
