package com.autonavi.business.webivew.presenter;

/**
 * How a web page shows: a caller overrides what it wants different.
 */
public class BaseWebViewPresenter {

    /** Whether the page shows a title bar above the web content. */
    public boolean isShowTitle() {
        // Subclasses return false for a page without a title bar.
        return true;
    }
}
