/* Stand-in for the search SDK's geocoder (com.amap.api.services.geocoder). There is no address data here:
 * a reverse geocode answers with an address made from the point's coordinates, and empty city and
 * district codes. */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public GeocodeSearch(Context context) {
    }

    /** Throws AMapException for a missing or out-of-range point. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        // Unlike the real geocoder, radius and coordinate type go unread here.
        LatLonPoint p = query != null ? query.getPoint() : null;
        if (p == null || Math.abs(p.getLatitude()) > 90 || Math.abs(p.getLongitude()) > 180) {
            throw new AMapException("invalid point", AMapException.CODE_AMAP_INVALID_PARAMS);
        }
        String address = String.format(Locale.US, "%.6f%s, %.6f%s", Math.abs(p.getLatitude()), p.getLatitude() >= 0 ? "N" : "S",
                Math.abs(p.getLongitude()), p.getLongitude() >= 0 ? "E" : "W");
        return new RegeocodeAddress(address, "", "");
    }
}
