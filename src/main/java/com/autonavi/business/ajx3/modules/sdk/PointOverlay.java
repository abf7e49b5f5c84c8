package com.autonavi.business.ajx3.modules.sdk;

import android.graphics.Point;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A group of point items, described by {"avoid": bool}: with avoid set, a point whose icon
 * overlaps an icon of a point added earlier is not drawn (see {@link #checkCoverd}). One item of
 * the group can be highlighted.
 */
public class PointOverlay implements IOverlay {
    private final AMap mMap;
    private final int mId;
    private final List<PointItem> mItems = new CopyOnWriteArrayList<>();
    private boolean mShown = true;
    private boolean mAvoid;
    private int mHighlightItem = -1;

    public PointOverlay(AMap map, int id) {
        mMap = map;
        mId = id;
    }

    public boolean decodeJsonStr(String json) {
        try {
            mAvoid = new JSONObject(json).optBoolean("avoid", false);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void addPointItem(PointItem item) {
        if (!mItems.contains(item)) {
            mItems.add(item);
            item.setAttached(mShown);
        }
    }

    /**
     * Takes the item out of this overlay; the item itself stays and can be added again.
     */
    public void removePointItem(int itemId) {
        PointItem item = find(itemId);
        if (item != null) {
            unHighlightPointItem(itemId);
            mItems.remove(item);
            item.setAttached(false);
        }
    }

    /**
     * Removes the item if this overlay owns it; returns whether it did.
     */
    public boolean destroyPointItem(int itemId) {
        if (find(itemId) == null) {
            return false;
        }
        removePointItem(itemId);
        return true;
    }

    public IOverlay findOverlay(int itemId) {
        return find(itemId);
    }

    private PointItem find(int itemId) {
        for (PointItem item : mItems) {
            if (item.getId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public List<Integer> getAllPointItemId() {
        List<Integer> ids = new ArrayList<>();
        for (PointItem item : mItems) {
            ids.add(item.getId());
        }
        return ids;
    }

    public void setPointItemVisible(int itemId, boolean visible) {
        PointItem item = find(itemId);
        if (item != null) {
            if (visible) {
                item.show();
            } else {
                item.hide();
            }
        }
    }

    public void updatePointItem(int itemId, String json) {
        PointItem item = find(itemId);
        if (item != null) {
            item.decodeJsonStr(json);
        }
    }

    /**
     * Highlights one item: it is drawn with the highlight paint and on top, the other items with
     * the normal paint. A paint id of -1 leaves that paint as it is.
     *
     * @param highlightPaint paint of the highlighted item
     * @param normalPaint    paint of the other items
     * @param bubblePaint    paint for the highlighted item when it has no own highlight paint
     */
    public void highLightPointItem(int itemId, int highlightPaint, int normalPaint, int bubblePaint) {
        PointItem target = find(itemId);
        if (target == null) {
            return;
        }
        unHighlightPointItem(mHighlightItem);
        mHighlightItem = itemId;
        int targetPaint = highlightPaint != -1 ? highlightPaint : bubblePaint;
        for (PointItem item : mItems) {
            int paint = item == target ? targetPaint : normalPaint;
            item.mOverridePaintId = paint;
            item.refresh();
        }
        target.mCovered = false;
        target.mOnTop = true;
        target.refresh();
    }

    public void unHighlightPointItem(int itemId) {
        if (itemId == -1 || itemId != mHighlightItem) {
            return;
        }
        mHighlightItem = -1;
        for (PointItem item : mItems) {
            item.mOverridePaintId = -1;
            item.mOnTop = false;
            item.refresh();
        }
    }

    public int getHighLightItem() {
        return mHighlightItem;
    }

    /**
     * Recomputes which items are covered by earlier ones at the current camera. The highlighted
     * item is never covered. Positions are projected with the map's current camera, which
     * already stands at the target.
     */
    public void checkCoverd(LatLng target) {
        if (!mAvoid || mMap == null) {
            return;
        }
        Projection projection = mMap.getProjection();
        List<Rect> taken = new ArrayList<>();
        for (PointItem item : mItems) {
            if (!item.isShown()) {
                continue;
            }
            Point p = projection.toScreenLocation(item.getLatLng());
            int[] size = item.getIconSize();
            Rect rect = new Rect(p.x - size[0] / 2, p.y - size[1] / 2, p.x + size[0] / 2, p.y + size[1] / 2);
            boolean covered = false;
            if (item.getId() != mHighlightItem) {
                for (Rect other : taken) {
                    if (Rect.intersects(rect, other)) {
                        covered = true;
                        break;
                    }
                }
            }
            if (!covered) {
                taken.add(rect);
            }
            if (item.mCovered != covered) {
                item.mCovered = covered;
                item.refresh();
            }
        }
    }

    @Override
    public void show() {
        mShown = true;
        for (PointItem item : mItems) {
            item.setAttached(true);
        }
    }

    @Override
    public void hide() {
        mShown = false;
        for (PointItem item : mItems) {
            item.setAttached(false);
        }
    }

    public void destroy() {
        hide();
        mItems.clear();
        mHighlightItem = -1;
    }
}
