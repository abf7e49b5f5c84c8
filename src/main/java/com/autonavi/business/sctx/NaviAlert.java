/*
 * Parses the dialog description at once, then builds and shows an AlertDialog over the top
 * activity on its UI thread. Button taps and cancelling both report back through the single
 * callback.
 */
package com.autonavi.business.sctx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog that scripts show over the current screen (also over navigation), described by
 * {"title", "message", "buttons":["OK", ...], "cancelable":bool}; the callback gets the index of
 * the pressed button, or -1 when the dialog is cancelled.
 */
public class NaviAlert {

    public void alert(String json, final JsFunctionCallback callback) {
        final Activity activity = AMapAppGlobal.getTopActivity();
        // Without a live top activity nothing is shown and the callback never runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final JSONObject jo;
        try {
            jo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is logged and likewise shows nothing, without calling back.
            return;
        }
        // Dialogs must be built and shown on the UI thread, so the work is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONArray buttons = jo.optJSONArray("buttons");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(jo.optString("title"))
                        .setMessage(jo.optString("message"))
                        .setCancelable(jo.optBoolean("cancelable", true))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Fires when the dialog is cancelled rather than answered, which
                                // is possible only while cancelable holds, and it defaults to
                                // true.
                                if (callback != null) {
                                    callback.callback(-1);
                                }
                            }
                        });
                // An alert dialog holds up to three buttons: positive, negative, neutral.
                for (int i = 0; buttons != null && i < Math.min(3, buttons.length()); i++) {
                    // Copied to a final local so each listener reports its own button.
                    final int index = i;
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int w) {
                            if (callback != null) {
                                callback.callback(index);
                            }
                        }
                    };
                    // Example: ["OK","Cancel","Later","More"] makes OK positive, Cancel negative
                    // and Later neutral, reporting 0, 1 and 2; More is dropped.
                    String text = buttons.optString(i);
                    if (i == 0) {
                        builder.setPositiveButton(text, listener);
                    } else if (i == 1) {
                        builder.setNegativeButton(text, listener);
                    } else {
                        builder.setNeutralButton(text, listener);
                    }
                }
                builder.show();
            }
        });
    }
}
