/* Stand-in for the map SDK's set-up entry (com.amap.api.maps): reports the version of this stand-in. */
package com.amap.api.maps;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * A fixed text here, unlike the SDK, which reports its own version.
     */
    public static String getVersion() {
        return "stand-in-1.0";
    }
}
