package com.autonavi.business.ajx3;

import com.autonavi.foundation.common.IPageContext;

/**
 * A page that shows an ajx script page; going back to a page can match it by either value.
 */
public interface Ajx3PageInterface extends IPageContext {
    /** The script url (action) the page was opened with. */
    String getAjx3Url();

    /** The page id the script gave the page. */
    String getAjxPageId();
}
