package com.autonavi.business.pages.mvp;

import android.app.Activity;
import android.widget.FrameLayout;

import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;

/**
 * The page stack of one activity: its pages live in the given container.
 */
public class MvpActivityContext implements IMvpContext {

    private final Activity mActivity;
    private final MvpFramework mFramework;

    /**
     * The host class is instantiated once per page, so it needs a no-argument constructor it can
     * reach.
     */
    public MvpActivityContext(Activity activity, FrameLayout container, Class<? extends MvpHost> hostClass) {
        mActivity = activity;
        mFramework = new MvpFramework(this, container, hostClass);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public MvpFramework getPageFramework() {
        return mFramework;
    }

    /** The pages, to hand them the activity's lifecycle. */
    public MvpFramework getPages() {
        // Same object as getPageFramework.
        return mFramework;
    }

    @Override
    public void startPage(Class<? extends IPageContext> page, PageBundle bundle) {
        // No caller and request code -1. The page gets a result back only if it sets one, and the
        // result then goes to the page below.
        mFramework.startPage(null, page, bundle, -1);
    }
}
