package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;

/**
 * Tells whether a page of the stack is the one a scheme names.
 */
public interface IPageBackEqual {

    /**
     * How the scheme is read is up to each implementation. PageBackNativeEqual ignores the query.
     */
    boolean isEqual(String scheme, IPageContext pageContext);
}
