package com.autonavi.business.pages.mvp;

import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;

/**
 * Something that can open a page on the page stack: the activity's page context or a page.
 */
public interface IMvpContext {

    /**
     * In MvpActivityContext the bundle may be null. It may carry MvpFramework.FLAG_BACK.
     */
    void startPage(Class<? extends IPageContext> page, PageBundle bundle);
}
