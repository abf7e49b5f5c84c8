package com.autonavi.business.pages.fragmentcontainer.page;

/**
 * How a page shows over the page below it.
 */
public final class PageTheme {

    /**
     * Holds only marker interfaces and is never instantiated.
     */
    private PageTheme() {
    }

    /** A page with a see-through background: the page below it stays visible. */
    public interface Transparent {
    }
}
