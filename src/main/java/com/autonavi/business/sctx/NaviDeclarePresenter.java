package com.autonavi.business.sctx;

/**
 * Presenter of the navigation consent page; the page handles its two buttons itself, so this
 * only ties the page to the page framework.
 */
public class NaviDeclarePresenter {
    /**
     * Bound to the one page it was made for.
     */
    private final NaviDeclarePage mPage;

    public NaviDeclarePresenter(NaviDeclarePage page) {
        mPage = page;
    }
}
