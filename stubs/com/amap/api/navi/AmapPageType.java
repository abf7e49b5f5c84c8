/* Stand-in for the navigation SDK's first screen of the navigation page (com.amap.api.navi): route overview or guidance. */
package com.amap.api.navi;

public enum AmapPageType {
    ROUTE, NAVI
}
