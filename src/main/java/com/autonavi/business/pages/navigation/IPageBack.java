package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.List;

/**
 * Goes back down the page stack to a page named by a scheme (ajx or native), the first of the
 * ids that matches a page; false when none does.
 */
public interface IPageBack {

    /** Back to the matching page. */
    boolean back(List<String> pageIds, IPageContext pageContext);

    /** Back to the page below the matching one. */
    boolean backBefore(List<String> pageIds, IPageContext pageContext);

    /**
     * Same as back, also carrying a result type and result data.
     */
    boolean back(List<String> pageIds, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData);

    /**
     * Same as backBefore, also carrying a result type and data.
     */
    boolean backBefore(List<String> pageIds, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData);

    /** Back to the matching page, then opens the page pageId names. */
    boolean backAndStart(List<String> pageIds, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData, String pageId);

    /**
     * Same as backAndStart, but going to the page below the match.
     */
    boolean backBeforeAndStart(List<String> pageIds, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData, String pageId);
}
