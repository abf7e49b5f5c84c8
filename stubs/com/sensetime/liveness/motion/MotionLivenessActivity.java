/* Stand-in for the face liveness SDK (com.sensetime.liveness): the scan screen. No camera check runs here,
 * so it passes nobody by itself. Host entry: MotionLivenessActivity.setHostResult(map) sets the result
 * (keys such as result_status_code) that the next scan hands to the app's callback; without one the scan
 * is cancelled. A scan screen opened after the app asked the scan to finish just closes. */
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.os.Bundle;

import com.sensetime.liveness.motion.call.STCallbackImpl;

import java.util.HashMap;
import java.util.Map;

public class MotionLivenessActivity extends Activity {
    private static Map<String, String> hostResult;

    public static synchronized void setHostResult(Map<String, String> result) {
        hostResult = result == null ? null : new HashMap<>(result);
    }

    private static synchronized Map<String, String> takeHostResult() {
        Map<String, String> result = hostResult;
        hostResult = null;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> result = STCallbackImpl.getInstance().isShouldFinished() ? null : takeHostResult();
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            STCallbackImpl.getInstance().callback(result);
            setResult(RESULT_OK);
        }
        finish();
    }
}
