package com.autonavi.business.ajx3.modules.sdk;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point drawn as a marker, described by {"lon","lat","angle","paint","zIndex"}, where paint is
 * the id of a {@link PaintHolder}. It is drawn while it belongs to a shown point overlay, is not
 * hidden and is not covered by another point.
 */
public class PointItem implements IOverlay {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final AMap mMap;
    private final int mId;
    private final LruCache<Integer, PaintHolder> mPaintCache;
    private double mLon;
    private double mLat;
    private double mAlt;
    private double mAngle;
    private float mZIndex;
    int mPaintId = -1;
    /** Paint used instead of mPaintId while highlighting is in effect, or -1. */
    int mOverridePaintId = -1;
    /** Drawn above all other items while highlighted. */
    boolean mOnTop;
    boolean mVisible = true;
    boolean mCovered;
    private boolean mAttached;
    private Marker mMarker;
    private ValueAnimator mMoveAnimator;
    private ValueAnimator mRotateAnimator;

    public PointItem(AMap map, int id, LruCache<Integer, PaintHolder> paintCache) {
        mMap = map;
        mId = id;
        mPaintCache = paintCache;
    }

    public int getId() {
        return mId;
    }

    /**
     * Returns false when the JSON is invalid or has no position.
     */
    public boolean decodeJsonStr(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            mLon = jo.getDouble("lon");
            mLat = jo.getDouble("lat");
            mAngle = jo.optDouble("angle", mAngle);
            mPaintId = jo.optInt("paint", mPaintId);
            mZIndex = (float) jo.optDouble("zIndex", mZIndex);
            refresh();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Longitude and latitude.
     */
    public double[] getPosition() {
        return new double[]{mLon, mLat};
    }

    public void setPosition(double lon, double lat, double alt) {
        mLon = lon;
        mLat = lat;
        mAlt = alt;
        refresh();
    }

    public double getAngle() {
        return mAngle;
    }

    public void setAngle(double angle) {
        mAngle = angle;
        refresh();
    }

    /**
     * The drawing order: an item with a higher priority is drawn above.
     */
    public void setPriority(int priority) {
        mZIndex = priority;
        refresh();
    }

    public int getPriority() {
        return (int) mZIndex;
    }

    LatLng getLatLng() {
        return new LatLng(mLat, mLon);
    }

    PaintHolder getPaint() {
        int id = mOverridePaintId != -1 ? mOverridePaintId : mPaintId;
        return id == -1 ? null : mPaintCache.get(id);
    }

    /**
     * Moves from one longitude/latitude to another over the duration, in milliseconds.
     */
    public void startMoveAnimation(final double fromLon, final double fromLat, final double toLon, final double toLat, final int duration) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMoveAnimator != null) {
                    mMoveAnimator.cancel();
                }
                mMoveAnimator = ValueAnimator.ofFloat(0f, 1f);
                mMoveAnimator.setDuration(Math.max(0, duration));
                mMoveAnimator.setInterpolator(new LinearInterpolator());
                mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float f = animation.getAnimatedFraction();
                        setPosition(fromLon + (toLon - fromLon) * f, fromLat + (toLat - fromLat) * f, mAlt);
                    }
                });
                mMoveAnimator.start();
            }
        });
    }

    /**
     * Turns from one angle to another over the duration; curve type 0 is linear, others ease in
     * and out.
     */
    public void startRotateAnimation(final double fromAngle, final double toAngle, final int duration, final int curveType) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRotateAnimator != null) {
                    mRotateAnimator.cancel();
                }
                mRotateAnimator = ValueAnimator.ofFloat((float) fromAngle, (float) toAngle);
                mRotateAnimator.setDuration(Math.max(0, duration));
                mRotateAnimator.setInterpolator(curveType == 0 ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
                mRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setAngle((Float) animation.getAnimatedValue());
                    }
                });
                mRotateAnimator.start();
            }
        });
    }

    @Override
    public void show() {
        mVisible = true;
        refresh();
    }

    @Override
    public void hide() {
        mVisible = false;
        refresh();
    }

    /**
     * Called by the owning overlay when the item joins (true) or leaves (false) what is drawn.
     */
    synchronized void setAttached(boolean attached) {
        mAttached = attached;
        if (!attached && mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        refresh();
    }

    /**
     * Brings the marker in line with the item's state.
     */
    synchronized void refresh() {
        if (!mAttached || mMap == null) {
            return;
        }
        PaintHolder paint = getPaint();
        Bitmap bitmap = paint == null ? null : paint.getBitmap();
        if (mMarker == null) {
            mMarker = mMap.addMarker(new MarkerOptions().position(getLatLng()));
            mMarker.setObject(mId);
        }
        mMarker.setPosition(getLatLng());
        mMarker.setRotateAngle((float) mAngle);
        mMarker.setZIndex(mOnTop ? Float.MAX_VALUE : mZIndex);
        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        if (paint != null) {
            mMarker.setAnchor(paint.mAnchorX, paint.mAnchorY);
        }
        mMarker.setVisible(mVisible && !mCovered);
    }

    /**
     * Size of the drawn icon in pixels, 0 when there is no icon.
     */
    int[] getIconSize() {
        PaintHolder paint = getPaint();
        Bitmap bitmap = paint == null ? null : paint.getBitmap();
        return bitmap == null ? new int[]{0, 0} : new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    boolean isShown() {
        return mAttached && mVisible;
    }
}
