/*
 * Holds one map area: decodeJsonStr fills the point list and style, show builds a single Polygon
 * on the AMap from them, and hide removes it. These three methods share the instance lock, so
 * parsing and drawing do not interleave. A drawn polygon is not rebuilt by a later decodeJsonStr,
 * because show returns early while one exists, so new data reaches the map only after hide and
 * then show.
 */
package com.autonavi.business.ajx3.modules.sdk;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.autonavi.minimap.ajx3.util.DimensionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An area, described by {"points":[[lon,lat],...], "fillColor":"#AARRGGBB",
 * "strokeColor":"#AARRGGBB", "strokeWidth":units}.
 */
public class PolygonOverlay implements IOverlay {
    private final AMap mMap;
    private final int mId;
    private final List<LatLng> mPoints = new ArrayList<>();
    /**
     * Same RGB as the stroke default, with alpha byte 0x33, about 20% opaque.
     */
    private int mFillColor = Color.parseColor("#333B7CFF");
    private int mStrokeColor = Color.parseColor("#3B7CFF");
    private float mStrokeWidth = DimensionUtils.standardUnitToPixel(2);
    /**
     * Non-null only while drawn, so show does not draw twice and hide does not remove twice.
     */
    private Polygon mPolygon;

    public PolygonOverlay(AMap map, int id) {
        mMap = map;
        mId = id;
    }

    /**
     * Returns false when the JSON is invalid or has fewer than three points.
     */
    public synchronized boolean decodeJsonStr(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray points = jo.getJSONArray("points");
            // The old points are dropped first, so a parse error midway leaves only the points
            // read before it.
            mPoints.clear();
            for (int i = 0; i < points.length(); i++) {
                JSONArray p = points.getJSONArray(i);
                // Each pair is [lon, lat] and LatLng takes latitude first, so [116.4, 39.9]
                // becomes LatLng(39.9, 116.4).
                mPoints.add(new LatLng(p.getDouble(1), p.getDouble(0)));
            }
            if (jo.has("fillColor")) {
                mFillColor = Color.parseColor(jo.getString("fillColor"));
            }
            if (jo.has("strokeColor")) {
                mStrokeColor = Color.parseColor(jo.getString("strokeColor"));
            }
            if (jo.has("strokeWidth")) {
                mStrokeWidth = DimensionUtils.standardUnitToPixel((float) jo.getDouble("strokeWidth"));
            }
            // Colours and width are kept even when this returns false for too few points.
            return mPoints.size() >= 3;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Draws the area; an area without three points is not drawn.
     */
    @Override
    public synchronized void show() {
        if (mPolygon != null || mMap == null || mPoints.size() < 3) {
            return;
        }
        mPolygon = mMap.addPolygon(new PolygonOptions().addAll(mPoints).fillColor(mFillColor)
                .strokeColor(mStrokeColor).strokeWidth(mStrokeWidth));
    }

    @Override
    public synchronized void hide() {
        if (mPolygon != null) {
            mPolygon.remove();
            mPolygon = null;
        }
    }

    public void destroy() {
        hide();
    }
}
