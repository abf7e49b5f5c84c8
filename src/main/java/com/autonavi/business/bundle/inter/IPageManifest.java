package com.autonavi.business.bundle.inter;

/**
 * Service that knows which page class answers a page action (scheme path); registered with
 * AMapServiceManager at start-up.
 */
public interface IPageManifest {
    /** The page class for the action, null when no page answers it. */
    Class getPage(String action);
}
