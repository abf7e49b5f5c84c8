/*
 * Keeps one map marker in step with the location fixes. onLocationChanged stores the position and
 * bearing, and update() then creates the marker on the first usable fix or moves and rotates it.
 * The marker's colour is drawn into its bitmap once, when the marker is created, so show() drops
 * the marker when the location state changes and the next update draws it again. Fixes that arrive
 * while paused are ignored, and onResume replays the last known fix so the marker catches up.
 */
package com.autonavi.business.ajx3.modules.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.autonavi.foundation.location.LocationCallback;
import com.autonavi.foundation.location.LocationSDK;

/**
 * The "my position" marker: a dot with a heading arrow that follows the location fixes while the
 * map screen is in front. It is shown from the start; hide() takes it away until show().
 */
public class CustomGpsOverlay implements LocationCallback {
    /** Location state: a good fix; the dot is blue. */
    public static final int STATE_NORMAL = 0;
    /** Location state: weak or no signal; the dot is grey. */
    public static final int STATE_WEAK = 1;

    private final AMap mMap;
    private final float mDensity;
    /**
     * Null until update() has a position to draw, and null again after a state change or
     * onDestroy.
     */
    private Marker mMarker;
    private boolean mShown = true;
    private boolean mPaused;
    private int mState = STATE_NORMAL;
    private LatLng mPosition;
    /**
     * Keeps the last bearing given, so a fix without a bearing leaves the arrow where it was.
     */
    private float mBearing;

    public CustomGpsOverlay(Context context, AMap map) {
        mMap = map;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void show(int locationState) {
        mShown = true;
        // The icon colour cannot be changed on an existing marker, so a new state drops the marker
        // for update() to rebuild with the other colour.
        if (mState != locationState && mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        mState = locationState;
        update();
    }

    /**
     * The marker stays on the map, only invisible, so show() brings it back without drawing a new
     * icon.
     */
    public void hide() {
        mShown = false;
        if (mMarker != null) {
            mMarker.setVisible(false);
        }
    }

    public void onResume() {
        mPaused = false;
        // Fixes were ignored while paused; the last known fix moves the marker at once instead of
        // waiting for the next fix.
        Location last = LocationSDK.getInstance().getLastLocation();
        if (last != null) {
            onLocationChanged(last);
        }
    }

    public void onPause() {
        mPaused = true;
    }

    public void onDestroy() {
        // Clearing mShown stops later fixes from calling update() and adding a new marker, until
        // show() is called again.
        mShown = false;
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mPaused || location == null) {
            return;
        }
        mPosition = new LatLng(location.getLatitude(), location.getLongitude());
        if (location.hasBearing()) {
            mBearing = location.getBearing();
        }
        update();
    }

    /**
     * Raw fixes are used only until the location engine has given a fix of its own.
     */
    @Override
    public void onOriginalLocaitonChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == 0 && LocationSDK.getInstance().getLastLocation() == null) {
            onLocationChanged(location);
        }
    }

    private void update() {
        // Nothing is drawn before the first fix.
        if (!mShown || mPosition == null || mMap == null) {
            return;
        }
        if (mMarker == null) {
            mMarker = mMap.addMarker(new MarkerOptions().position(mPosition).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(drawIcon(mState == STATE_WEAK))).zIndex(100));
        }
        mMarker.setPosition(mPosition);
        mMarker.setRotateAngle(mBearing);
        mMarker.setVisible(true);
    }

    private Bitmap drawIcon(boolean weak) {
        // The icon is 36 dp square. At density 2 it is 72 px, so c = 36: the arrow tip is at the
        // top, its base at y = 18 from x = 24 to 48, with a white ring of radius 18 under a dot of
        // radius 14.4.
        int size = (int) (36 * mDensity);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float c = size / 2f;
        int color = weak ? Color.GRAY : Color.parseColor("#3B7CFF");
        // heading arrow above the dot
        Path arrow = new Path();
        arrow.moveTo(c, 0);
        arrow.lineTo(c - size / 6f, size / 4f);
        arrow.lineTo(c + size / 6f, size / 4f);
        arrow.close();
        paint.setColor(color);
        canvas.drawPath(arrow, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(c, c, size / 4f, paint);
        paint.setColor(color);
        canvas.drawCircle(c, c, size / 5f, paint);
        return bitmap;
    }
}
