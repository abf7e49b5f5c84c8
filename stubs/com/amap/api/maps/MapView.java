/* Stand-in for the map SDK's map view (com.amap.api.maps): a FrameLayout filled with one light colour as a
 * placeholder for the map picture. It owns one AMap, tells it when it is first laid out (map loaded), turns
 * touches into the map's gesture, marker-click and camera events (a drag pans, a double tap zooms in), and
 * shows a marker's info window as a child view. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = 0xFFEEF0EA;

    private final AMap map;
    private final GestureDetector detector;
    private View infoView;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AMapOptions options) {
        super(context);
        setBackgroundColor(PLACEHOLDER_COLOR);
        map = new AMap(this, options != null ? options.getCamera() : null);
        detector = new GestureDetector(context, new Gestures());
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These three lifecycle calls do nothing in this stub, unlike the SDK's MapView, where
     * onCreate sets the map up and onResume and onPause start and stop its drawing.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Takes everything off the map. */
    public void onDestroy() {
        // Here the map stays usable afterwards, unlike the SDK, where onDestroy releases it.
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        post(new Runnable() {
            @Override
            public void run() {
                map.notifyLoaded();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.getOnMapTouchListener() != null) {
            map.getOnMapTouchListener().onTouch(event);
        }
        // Only one-finger gestures move the camera here: pinching and twisting, which zoom and
        // rotate the SDK's map, change nothing.
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            AMapGestureListener g = map.getGestureListener();
            if (g != null) {
                g.onUp(event.getX(), event.getY());
            }
            if (dragging) {
                dragging = false;
                map.cameraSettled();
            }
            if (g != null) {
                g.onMapStable();
            }
        }
        return true;
    }

    /** Shows the view centred above the screen point; a null view removes the shown one. */
    void showInfoView(final View view, final Point anchor) {
        post(new Runnable() {
            @Override
            public void run() {
                if (infoView != null) {
                    removeView(infoView);
                    infoView = null;
                }
                if (view != null) {
                    infoView = view;
                    view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    view.setTranslationX(anchor.x - view.getMeasuredWidth() / 2f);
                    view.setTranslationY(anchor.y - view.getMeasuredHeight());
                }
            }
        });
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (map.getGestureListener() != null) {
                map.getGestureListener().onDown(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Marker marker = map.markerAt(e.getX(), e.getY());
            if (marker != null) {
                return map.clickMarker(marker);
            }
            if (map.getGestureListener() != null) {
                map.getGestureListener().onSingleTap(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (map.getGestureListener() != null) {
                map.getGestureListener().onDoubleTap(e.getX(), e.getY());
            }
            map.moveCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom + 1));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (map.getGestureListener() != null) {
                map.getGestureListener().onLongPress(e.getX(), e.getY());
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (map.getGestureListener() != null) {
                map.getGestureListener().onScroll(dx, dy);
            }
            CameraPosition c = map.getCameraPosition();
            Point centre = new Point(Math.round(getWidth() / 2f + dx), Math.round(getHeight() / 2f + dy));
            dragging = true;
            map.setCamera(new CameraPosition(map.getProjection().fromScreenLocation(centre), c.zoom, c.tilt, c.bearing), false);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // A fling only reaches the gesture listener here; the camera does not coast on as the
            // SDK's map does.
            if (map.getGestureListener() != null) {
                map.getGestureListener().onFling(vx, vy);
            }
            return true;
        }
    }
}
