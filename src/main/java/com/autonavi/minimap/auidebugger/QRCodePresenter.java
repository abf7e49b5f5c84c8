package com.autonavi.minimap.auidebugger;

import com.autonavi.business.pages.mvp.IPagePresenter;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

/**
 * Runs the debug scanner page: the scan follows the page's resume and pause, and a decoded text
 * closes the page with the text as its result ("result").
 */
public class QRCodePresenter implements IPagePresenter {
    public static final String KEY_RESULT = "result";

    private final QrCodePage mPage;

    public QRCodePresenter(QrCodePage page) {
        mPage = page;
    }

    @Override
    public void onPageCreated() {
        mPage.pageCreated();
    }

    @Override
    public void onResume() {
        // The scan starts on each resume and pauses with the page, so it never runs while the page
        // is hidden.
        mPage.start();
    }

    @Override
    public void onPause() {
        mPage.pause();
    }

    @Override
    public void onDestroy() {
        mPage.destroy();
    }

    public void handleDecode(String text) {
        PageBundle bundle = new PageBundle();
        bundle.putString(KEY_RESULT, text);
        // Result set before finish, so the caller receives it when this page closes.
        mPage.setResult(Page.ResultType.OK, bundle);
        mPage.finish();
    }
}
