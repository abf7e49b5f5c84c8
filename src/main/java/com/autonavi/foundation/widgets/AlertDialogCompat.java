/*
 * Collects the title, message, message gravity, cancelability and two button slots in fields.
 * create() turns them into a platform AlertDialog, and show() displays it and then styles it. Slot
 * 0 is the positive button and slot 1 the negative one, and their listeners receive this wrapper
 * instead of the platform dialog. Setters must come before create(). Once the dialog is built,
 * later text or title changes take effect only if create() is called again. show() creates the
 * dialog itself if create() was not called.
 */
package com.autonavi.foundation.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A system alert dialog with a title or message and up to two buttons, built in steps:
 * set..., then create() and show().
 */
public class AlertDialogCompat {
    private final Context mContext;
    private final boolean mNoTitle;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private int mGravity = Gravity.NO_GRAVITY;
    private boolean mCancelable = true;
    /**
     * A text resource of 0 leaves that button out, and a colour resource of 0 keeps the default
     * colour.
     */
    private final int[] mTextRes = new int[2];
    private final int[] mColorRes = new int[2];
    /**
     * A null listener leaves the click with nothing to call.
     */
    private final AlertDialogCompatInterface.OnClickListener[] mListeners = new AlertDialogCompatInterface.OnClickListener[2];
    private AlertDialog mDialog;

    public AlertDialogCompat(Context context) {
        this(context, false);
    }

    /** With noTitle the dialog shows only its message and buttons, without a title area. */
    public AlertDialogCompat(Context context, boolean noTitle) {
        mContext = context;
        mNoTitle = noTitle;
    }

    public AlertDialogCompat setTitle(String title) {
        mTitle = title;
        return this;
    }

    public AlertDialogCompat setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    /** Gravity of the message text. */
    public AlertDialogCompat setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public AlertDialogCompat setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public AlertDialogCompat setPositiveButton(int textRes, AlertDialogCompatInterface.OnClickListener listener) {
        return setPositiveButton(textRes, 0, listener);
    }

    public AlertDialogCompat setPositiveButton(int textRes, int colorRes, AlertDialogCompatInterface.OnClickListener listener) {
        return setButton(0, textRes, colorRes, listener);
    }

    public AlertDialogCompat setNegativeButton(int textRes, AlertDialogCompatInterface.OnClickListener listener) {
        return setNegativeButton(textRes, 0, listener);
    }

    public AlertDialogCompat setNegativeButton(int textRes, int colorRes, AlertDialogCompatInterface.OnClickListener listener) {
        return setButton(1, textRes, colorRes, listener);
    }

    /**
     * Index 0 is positive and 1 is negative; calling again for a slot replaces all three values.
     */
    private AlertDialogCompat setButton(int index, int textRes, int colorRes, AlertDialogCompatInterface.OnClickListener listener) {
        mTextRes[index] = textRes;
        mColorRes[index] = colorRes;
        mListeners[index] = listener;
        return this;
    }

    public AlertDialogCompat create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // With noTitle set, a title given through setTitle is ignored.
        if (!mNoTitle && mTitle != null) {
            builder.setTitle(mTitle);
        }
        if (mMessage != null) {
            builder.setMessage(mMessage);
        }
        builder.setCancelable(mCancelable);
        if (mTextRes[0] != 0) {
            builder.setPositiveButton(mTextRes[0], clickOf(0));
        }
        if (mTextRes[1] != 0) {
            builder.setNegativeButton(mTextRes[1], clickOf(1));
        }
        mDialog = builder.create();
        if (mNoTitle) {
            // Requested on the built dialog before show(), because window features must be set
            // before the dialog's content is installed.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Touching outside closes the dialog only when it is also cancelable.
        mDialog.setCanceledOnTouchOutside(mCancelable);
        return this;
    }

    private DialogInterface.OnClickListener clickOf(final int index) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at click time, so a later setButton changes the listener
                // even though the button text stays as built.
                if (mListeners[index] != null) {
                    mListeners[index].onClick(AlertDialogCompat.this, which);
                }
            }
        };
    }

    public void show() {
        if (mDialog == null) {
            create();
        }
        mDialog.show();
        // Colours and message gravity are applied only after show(), since the buttons and message
        // view exist only once the dialog is shown.
        applyStyle(DialogInterface.BUTTON_POSITIVE, mColorRes[0]);
        applyStyle(DialogInterface.BUTTON_NEGATIVE, mColorRes[1]);
        if (mGravity != Gravity.NO_GRAVITY) {
            TextView message = (TextView) mDialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setGravity(mGravity);
            }
        }
    }

    private void applyStyle(int which, int colorRes) {
        Button button = mDialog.getButton(which);
        // Skipped for a slot with no button (text resource 0) or no colour.
        if (button != null && colorRes != 0) {
            button.setTextColor(ContextCompat.getColor(mContext, colorRes));
        }
    }

    public void dismiss() {
        // Does nothing before create() or when the dialog is already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
