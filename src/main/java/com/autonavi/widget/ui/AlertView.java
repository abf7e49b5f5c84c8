/*
 * Builds the alert's views in code: the outer frame fills its parent with half-transparent black,
 * and a white vertical box sits centred in it with side margins. Builder collects a title
 * resource, one positive button and the cancel flag, and create copies them into a new view; a
 * resource id of 0 leaves that part out. Tapping the positive button calls its listener with
 * position 0 but doesn't remove the alert. Only a tap outside the box removes it, and only when
 * the alert is cancelable.
 */
package com.autonavi.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert shown as a layer over a page (see IPageContext.showViewLayer): a dimmed full-size
 * view with a box holding a title and buttons. A cancelable alert goes away on a tap outside
 * the box.
 */
public class AlertView extends FrameLayout {
    private final LinearLayout mBox;
    private boolean mCancelable = true;

    AlertView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        // Because the frame is clickable it takes every touch, so taps never reach the page below.
        setClickable(true);
        mBox = new LinearLayout(context);
        mBox.setOrientation(LinearLayout.VERTICAL);
        mBox.setBackgroundColor(Color.WHITE);
        // This is 16dp in pixels: at density 2 it gives 32 px of padding and 64 px of side margin.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        mBox.setPadding(pad, pad, pad, pad);
        // The clickable box takes the taps inside it, so they never reach the frame's dismiss
        // listener.
        mBox.setClickable(true);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = lp.rightMargin = pad * 2;
        addView(mBox, lp);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is just removal from the parent, so an alert whose parent isn't a
                // ViewGroup stays.
                if (mCancelable && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(AlertView.this);
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private int mTitleRes;
        private boolean mCancelable = true;
        private int mPositiveRes;
        private AlertViewInterface.OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleRes) {
            mTitleRes = titleRes;
            return this;
        }

        public Builder setPositiveButton(int textRes, AlertViewInterface.OnClickListener listener) {
            mPositiveRes = textRes;
            mPositiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertView create() {
            final AlertView view = new AlertView(mContext);
            view.mCancelable = mCancelable;
            if (mTitleRes != 0) {
                TextView title = new TextView(mContext);
                title.setText(mTitleRes);
                title.setTextColor(Color.BLACK);
                title.setTextSize(16);
                view.mBox.addView(title);
            }
            if (mPositiveRes != 0) {
                Button button = new Button(mContext);
                button.setText(mPositiveRes);
                // The listener is read once here, so a later setPositiveButton on the builder
                // doesn't change views already created.
                final AlertViewInterface.OnClickListener listener = mPositiveListener;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(view, 0);
                        }
                    }
                });
                view.mBox.addView(button, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }
    }
}
