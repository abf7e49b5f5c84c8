package com.autonavi.business.sctx;

import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;
import com.autonavi.business.activity.NewMapActivity;

/**
 * One route preview asked for by a script: its two ends and their icons, whether a driving route
 * is searched and drawn between them, the screen margins to keep free when zooming, and its
 * progress. Newer tasks replace older ones (see NewMapActivity.showInitDriverRoute).
 */
public class RouteRequestTask {
    /**
     * When false, no driving route is searched and only the two ends are drawn.
     */
    public final boolean mIsShowRoute;
    public final long mTaskCreateTime;
    public final LatLng mStartLatLng;
    public final LatLng mEndLatLng;
    public final Bitmap mStartBitmap;
    public final Bitmap mEndBitmap;
    /**
     * Margins are pixels in left, top, right, bottom order here, while
     * SCTXUtil.createRouteOverlayOptions takes left, right, top, bottom.
     */
    public final int mMarginLeft;
    public final int mMarginTop;
    public final int mMarginRight;
    public final int mMarginBottom;
    /** The drawn preview when no route was searched; a searched route belongs to the listener. */
    public DrivingRouteOverlay mDrivingRouteOverlay;
    public NewMapActivity.RouteSearchModuleTaskListener mRouteSearchModuleTaskListener;
    /** Replaced by a newer task; it is dropped from the task list. */
    public boolean mIsDeprecateded;
    /** Ended; a route search result arriving later is not drawn. */
    public boolean taskFinished;

    /**
     * The bitmaps and points are kept as the references given.
     */
    public RouteRequestTask(boolean isShowRoute, long createTime, LatLng start, LatLng end, Bitmap startBitmap,
                            Bitmap endBitmap, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        mIsShowRoute = isShowRoute;
        mTaskCreateTime = createTime;
        mStartLatLng = start;
        mEndLatLng = end;
        mStartBitmap = startBitmap;
        mEndBitmap = endBitmap;
        mMarginLeft = marginLeft;
        mMarginTop = marginTop;
        mMarginRight = marginRight;
        mMarginBottom = marginBottom;
    }
}
