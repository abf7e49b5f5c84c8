package com.autonavi.business.pages.mvp;

import android.app.Activity;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.IPageHost;
import com.autonavi.business.pages.framework.IPageController;

/**
 * The page stack's holder of one page: the page, who started it and for which request.
 */
public class MvpHost implements IPageController {

    private AbstractBasePage mPage;
    private AbstractBasePage mCaller;
    /**
     * -1 until bound, and -1 means a plain start.
     */
    private int mRequestCode = -1;

    void bind(AbstractBasePage page, AbstractBasePage caller, int requestCode) {
        mPage = page;
        mCaller = caller;
        mRequestCode = requestCode;
    }

    public AbstractBasePage getPageContext() {
        return mPage;
    }

    /** The page that started this one, or null when the activity did. */
    AbstractBasePage getCaller() {
        return mCaller;
    }

    int getRequestCode() {
        return mRequestCode;
    }

    /** Back key on the top page; when it closed the last page, the app leaves. */
    @Override
    public void onBackPressed() {
        mPage.onBackPressed();
        Activity activity = mPage.getActivity();
        // Checked after the page handled back. Closing the last page exits the app. A page that
        // keeps the key leaves the stack non-empty.
        if (mPage.getMvpActivityContext().getPageFramework().getPagesStacks().isEmpty() && activity instanceof IPageHost) {
            ((IPageHost) activity).onExitApp();
        }
    }
}
