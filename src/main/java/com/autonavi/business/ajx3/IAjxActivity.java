package com.autonavi.business.ajx3;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The activity that shows script pages.
 */
public interface IAjxActivity {

    /** The first script page has shown: the start-up cover can go. */
    void onAjxShow();

    /** Puts a view in the status bar strip above the pages. */
    void addStatusbarView(View view, LinearLayout.LayoutParams params);

    /**
     * Whether the strip holds a view put there by addStatusbarView.
     */
    boolean haveStatusbarView();

    void removeStatusbarView();
}
