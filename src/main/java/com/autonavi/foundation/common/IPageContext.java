package com.autonavi.foundation.common;

import android.app.Activity;
import android.content.Context;

import com.autonavi.widget.ui.AlertView;

/**
 * What a page offers to the code that holds it: starting other pages, closing itself with a
 * result, and showing dialogs as layers above its content.
 */
public interface IPageContext extends Page {

    Context getContext();

    Activity getActivity();

    void startPage(Class<? extends IPageContext> page, PageBundle bundle);

    /**
     * Like startPage, but the started page's result comes back to this page, tagged with
     * requestCode.
     */
    void startPageForResult(Class<? extends IPageContext> page, PageBundle bundle, int requestCode);

    /** Sets the result handed to the page below when this page closes. */
    void setResult(Page.ResultType resultType, PageBundle data);

    /**
     * Closes the page. A result set before this with setResult goes to the page below.
     */
    void finish();

    void showViewLayer(AlertView view);

    void dismissViewLayer(AlertView view);
}
