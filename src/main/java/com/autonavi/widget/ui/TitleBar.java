/*
 * Builds the bar in code, from left to right: back image, close text, the title taking the spare
 * width, subtitle, action text and action image. Paddings are 12dp, which is 24 px at density 2.
 * Getters expose the back image and title view for callers to change, and the back image and close
 * text each take their own click listener.
 */
package com.autonavi.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page's title bar: back arrow, a second "close" back, the title, and optional widgets on the
 * right. Widgets are named by bit flags, so one call can show or hide several of them.
 */
public class TitleBar extends LinearLayout {
    /**
     * Each flag is a separate bit, so flags combine with |: WIDGET_ACTION_TEXT | WIDGET_ACTION_IMG
     * is 33 and names both widgets.
     */
    public static final int WIDGET_ACTION_TEXT = 1;
    public static final int WIDGET_SUB_TITLE = 2;
    public static final int WIDGET_ACTION_IMG = 32;

    private final ImageView mBackImg;
    private final TextView mExBack;
    private final TextView mTitleTView;
    private final TextView mSubTitle;
    private final TextView mActionText;
    private final ImageView mActionImg;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mBackImg = new ImageView(context);
        mBackImg.setImageResource(android.R.drawable.ic_media_previous);
        mBackImg.setPadding(pad, pad, pad, pad);
        addView(mBackImg);
        mExBack = new TextView(context);
        mExBack.setText("关闭");
        mExBack.setPadding(0, pad, pad, pad);
        addView(mExBack);
        mTitleTView = new TextView(context);
        mTitleTView.setTextColor(Color.BLACK);
        mTitleTView.setTextSize(17);
        mTitleTView.setSingleLine(true);
        // Width 0 with weight 1 gives the title all the width the other widgets leave, and
        // single-line mode keeps a long title on one row.
        addView(mTitleTView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSubTitle = new TextView(context);
        addView(mSubTitle);
        mActionText = new TextView(context);
        mActionText.setPadding(pad, pad, pad, pad);
        addView(mActionText);
        mActionImg = new ImageView(context);
        mActionImg.setPadding(pad, pad, pad, pad);
        addView(mActionImg);
    }

    public ImageView getmBackImg() {
        return mBackImg;
    }

    public TextView getmTitleTView() {
        return mTitleTView;
    }

    /** Sets the visibility of every widget whose flag is in widgets. */
    public void setWidgetVisibility(int widgets, int visibility) {
        // Bits with no widget are ignored. The back image and close text have no flag, so this
        // method can't show or hide them. Flags 3 with GONE hide both the action text and the
        // subtitle.
        if ((widgets & WIDGET_ACTION_TEXT) != 0) {
            mActionText.setVisibility(visibility);
        }
        if ((widgets & WIDGET_SUB_TITLE) != 0) {
            mSubTitle.setVisibility(visibility);
        }
        if ((widgets & WIDGET_ACTION_IMG) != 0) {
            mActionImg.setVisibility(visibility);
        }
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        mBackImg.setOnClickListener(listener);
    }

    public void setOnExBackClickListener(View.OnClickListener listener) {
        mExBack.setOnClickListener(listener);
    }
}
