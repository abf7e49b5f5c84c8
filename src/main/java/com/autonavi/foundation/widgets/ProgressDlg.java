package com.autonavi.foundation.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message.
 */
public class ProgressDlg extends ProgressDialog {
    public ProgressDlg(Context context, String message) {
        super(context);
        // Indeterminate, so the dialog spins and needs no progress value to be updated.
        setIndeterminate(true);
        setMessage(message);
    }
}
