package com.autonavi.business.pages.framework;

/**
 * One entry of the page stack, as the host activity sees it.
 */
public interface IPageController {

    /** Hands the hardware back key to the page; the page closes itself unless it keeps it. */
    void onBackPressed();
}
