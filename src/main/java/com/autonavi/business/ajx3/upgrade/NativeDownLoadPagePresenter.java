package com.autonavi.business.ajx3.upgrade;

/**
 * Presenter of the bundle loading page; the page drives the download itself, so this only ties
 * the page to the page framework.
 */
public class NativeDownLoadPagePresenter {
    /**
     * The presenter never creates or replaces the page; it keeps the one it was given.
     */
    private final NativeDownLoadPage mPage;

    public NativeDownLoadPagePresenter(NativeDownLoadPage page) {
        mPage = page;
    }

    public NativeDownLoadPage getPage() {
        return mPage;
    }
}
