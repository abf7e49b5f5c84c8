/*
 * Turns the JSON line items into LineItem records and puts each on the map as a polyline only
 * while both the overlay and that item are shown. Detaching removes the polyline but keeps the
 * points, so a later show draws it again. The paint of an item is looked up in the shared LRU
 * cache each time it is attached; when the id is -1 or the paint is not in the cache, the polyline
 * gets the map's default style. Every member locks the overlay, including the show and hide of
 * each item.
 */
package com.autonavi.business.ajx3.modules.sdk;

import android.util.LruCache;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of lines, described by {"items":[{"id":n, "paint":paintId, "points":[[lon,lat],...]}]};
 * each item is drawn as one polyline with the colour and width of its paint. Item ids are
 * optional and let scripts show or hide a single item.
 */
public class LineOverlay implements IOverlay {
    private final AMap mMap;
    private final int mId;
    private final LruCache<Integer, PaintHolder> mPaintCache;
    private final List<LineItem> mItems = new ArrayList<>();
    /**
     * False until show() is called, so decoded items are not drawn before then.
     */
    private boolean mShown;

    public LineOverlay(AMap map, int id, LruCache<Integer, PaintHolder> paintCache) {
        mMap = map;
        mId = id;
        mPaintCache = paintCache;
    }

    /**
     * Returns false when the JSON is invalid or has no item with at least two points.
     */
    public synchronized boolean decodeJsonStr(String json) {
        try {
            // Items are added to those already held; none is attached here, even while the overlay
            // is shown.
            JSONArray items = new JSONObject(json).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject jo = items.getJSONObject(i);
                JSONArray points = jo.getJSONArray("points");
                List<LatLng> latLngs = new ArrayList<>();
                for (int j = 0; j < points.length(); j++) {
                    JSONArray p = points.getJSONArray(j);
                    // Each point is [lon, lat], so [116.4, 39.9] gives LatLng(39.9, 116.4).
                    latLngs.add(new LatLng(p.getDouble(1), p.getDouble(0)));
                }
                if (latLngs.size() >= 2) {
                    // An item without an "id" gets -1, so findOverlay(-1) returns the first item
                    // that has no id.
                    mItems.add(new LineItem(jo.optInt("id", -1), jo.optInt("paint", -1), latLngs));
                }
            }
            return !mItems.isEmpty();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized IOverlay findOverlay(int itemId) {
        // With duplicate ids, the first item given wins.
        for (LineItem item : mItems) {
            if (item.mItemId == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes the item at the index, counted in the order the items were given.
     */
    public synchronized void removeLineItem(int index) {
        if (index >= 0 && index < mItems.size()) {
            // The later items move down one place, so indexes held by the caller shift after each
            // removal.
            mItems.remove(index).detach();
        }
    }

    /**
     * The bound of all items: minimum longitude, minimum latitude, maximum longitude, maximum
     * latitude; all 0 without items.
     */
    public synchronized double[] getLineBound() {
        if (mItems.isEmpty()) {
            return new double[4];
        }
        // The bound starts at the extremes, so the first point replaces every value. Points (116,
        // 39) and (117, 40) give [116, 39, 117, 40].
        double[] bound = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (LineItem item : mItems) {
            for (LatLng p : item.mPoints) {
                bound[0] = Math.min(bound[0], p.longitude);
                bound[1] = Math.min(bound[1], p.latitude);
                bound[2] = Math.max(bound[2], p.longitude);
                bound[3] = Math.max(bound[3], p.latitude);
            }
        }
        return bound;
    }

    @Override
    public synchronized void show() {
        mShown = true;
        for (LineItem item : mItems) {
            item.attach();
        }
    }

    @Override
    public synchronized void hide() {
        mShown = false;
        for (LineItem item : mItems) {
            item.detach();
        }
    }

    public synchronized void destroy() {
        // hide() removes the polylines from the map first; once the list is cleared, nothing would
        // still reach them.
        hide();
        mItems.clear();
    }

    private class LineItem implements IOverlay {
        final int mItemId;
        final int mPaintId;
        final List<LatLng> mPoints;
        /**
         * Each item's own visibility, kept apart from the overlay's mShown; the overlay's show()
         * brings back only the items still marked visible.
         */
        boolean mVisible = true;
        Polyline mPolyline;

        LineItem(int itemId, int paintId, List<LatLng> points) {
            mItemId = itemId;
            mPaintId = paintId;
            mPoints = points;
        }

        void attach() {
            // Returning when a polyline exists stops a repeated show from adding a second line.
            // When the overlay is hidden, an item's show only records its visibility.
            if (mPolyline != null || mMap == null || !mShown || !mVisible) {
                return;
            }
            PolylineOptions options = new PolylineOptions().addAll(mPoints);
            PaintHolder paint = mPaintId == -1 ? null : mPaintCache.get(mPaintId);
            if (paint != null) {
                options.color(paint.mColor).width(paint.mLineWidth);
            }
            mPolyline = mMap.addPolyline(options);
        }

        void detach() {
            if (mPolyline != null) {
                mPolyline.remove();
                mPolyline = null;
            }
        }

        @Override
        public void show() {
            synchronized (LineOverlay.this) {
                mVisible = true;
                attach();
            }
        }

        @Override
        public void hide() {
            synchronized (LineOverlay.this) {
                mVisible = false;
                detach();
            }
        }
    }
}
