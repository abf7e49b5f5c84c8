package com.autonavi.business.sctx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.RouteOverlayOptions;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.util.DimensionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for drawing order routes on the map.
 */
public class SCTXUtil {

    /**
     * Route drawing options that keep the given screen margins (pixels) free when zooming to the
     * route.
     */
    public static RouteOverlayOptions createRouteOverlayOptions(Context context, boolean autoZoomToSpan,
                                                                int left, int right, int top, int bottom) {
        RouteOverlayOptions options = new RouteOverlayOptions();
        // The options take left, right, top, bottom, in this method's parameter order; callers
        // holding left, top, right, bottom must reorder.
        options.margin(left, right, top, bottom);
        options.setAutoZoomToSpanEnable(autoZoomToSpan);
        return options;
    }

    /**
     * The drawable scaled to the size given in standard units; null when it cannot be decoded.
     */
    public static Bitmap getStandardSizeBitmap(int resId, int width, int height) {
        // decodeResource gives null for a missing or undecodable image, hence the check below.
        Bitmap bitmap = BitmapFactory.decodeResource(AMapAppGlobal.getApplication().getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        // Width and height are standard units turned into pixels here; true asks for filtered,
        // smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, DimensionUtils.standardUnitToPixel(width),
                DimensionUtils.standardUnitToPixel(height), true);
    }

    /**
     * Draws the line {"points":[[lon,lat],...], "color":"#RRGGBB", "width":units}; returns null
     * for invalid JSON, fewer than two points or no map.
     */
    public static Polyline showRouteLine(AMap map, String json) {
        if (map == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray points = jo.getJSONArray("points");
            List<LatLng> latLngs = new ArrayList<>();
            for (int i = 0; i < points.length(); i++) {
                JSONArray p = points.getJSONArray(i);
                // Points are [lon, lat], so index 1 is the latitude: [116.4, 39.9] becomes
                // LatLng(39.9, 116.4).
                latLngs.add(new LatLng(p.getDouble(1), p.getDouble(0)));
            }
            // An empty list or a single point cannot form a line.
            if (latLngs.size() < 2) {
                return null;
            }
            // parseColor throws IllegalArgumentException for a malformed color, caught below like
            // bad JSON.
            int color = Color.parseColor(jo.optString("color", "#3B7CFF"));
            // Width defaults to 8 standard units before conversion to pixels.
            float width = DimensionUtils.standardUnitToPixel((float) jo.optDouble("width", 8));
            return map.addPolyline(new PolylineOptions().addAll(latLngs).color(color).width(width));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
