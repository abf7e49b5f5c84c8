/* Stand-in for the search SDK's info entry (com.amap.api.services.core): reports the version of this stand-in. */
package com.amap.api.services.core;

public final class SearchUtils {
    private SearchUtils() {
    }

    /**
     * This is fixed text, unlike the real SDK, which reports its own version.
     */
    public static String getVersion() {
        return "stand-in-1.0";
    }
}
