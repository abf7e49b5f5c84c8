package com.autonavi.foundation.location;

import android.location.Location;

import com.amap.api.location.AMapLocation;

/** Receives the fixes of {@link LocationSDK}. */
public interface LocationCallback {

    /** A fix from the location engine (filtered, with a heading). */
    void onLocationChanged(Location location);

    /** A raw fix from the location client, as it came. */
    void onOriginalLocaitonChanged(AMapLocation location);
}
