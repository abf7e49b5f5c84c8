/* Stand-in for the map SDK's camera change factory (com.amap.api.maps): builds the camera moves that AMap.moveCamera/animateCamera apply. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int w, int h) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the view less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int right, final int top, final int bottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h) {
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                double spanLat = Math.max(ne.latitude - sw.latitude, 1e-7);
                double spanLng = Math.max(ne.longitude - sw.longitude, 1e-7);
                double freeW = Math.max(w - left - right, 1);
                double freeH = Math.max(h - top - bottom, 1);
                // Degrees of latitude and longitude get the same pixel length here, unlike the
                // SDK's Mercator map, where a degree of latitude grows longer away from the
                // equator, so bounds fitted at high latitudes can differ.
                double ppd = Math.min(freeW / spanLng, freeH / spanLat);
                float zoom = Projection.clampZoom((float) (Math.log(ppd * 360 / 256) / Math.log(2)));
                double s = Projection.pixelsPerDegree(zoom);
                // shift the centre so that the bounds sit in the middle of the padded area
                double lat = (sw.latitude + ne.latitude) / 2 - (bottom - top) / 2.0 / s;
                double lng = (sw.longitude + ne.longitude) / 2 - (left - right) / 2.0 / s;
                return new CameraPosition(new LatLng(lat, lng), zoom, c.tilt, c.bearing);
            }
        };
    }
}
