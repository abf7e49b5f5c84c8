package com.autonavi.foundation.widgets;

/**
 * Callbacks of {@link AlertDialogCompat}.
 */
public interface AlertDialogCompatInterface {
    /**
     * One listener serves both buttons; tell them apart by which.
     */
    interface OnClickListener {
        /** which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
        void onClick(AlertDialogCompat dialog, int which);
    }
}
