/* Stand-in for the search SDK's route search (com.amap.api.services.route). There is no road data here: a
 * drive route goes in straight legs from the start through the via points to the end, one step per leg,
 * with haversine lengths and times at a fixed speed (drive 40 km/h, walk 4.5 km/h); a walk route likewise
 * goes straight from start to end. The ...Asyn calls work out the route on the main looper and answer the
 * listener there. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    static final double DRIVE_SPEED = 40 / 3.6;
    static final double WALK_SPEED = 4.5 / 3.6;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    /**
     * Routing here reads only the start, the end and the via points; the mode, the avoid polygons
     * and the avoid road are stored but never used. The real search applies them to choose its
     * strategy and to route around the listed areas and roads.
     */
    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidPolygons;
        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }

        public List<List<LatLonPoint>> getAvoidpolygons() {
            return avoidPolygons;
        }

        public String getAvoidRoad() {
            return avoidRoad;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Throws AMapException when the start or end is missing. */
    public DriveRouteResult calculateDriveRoute(DriveRouteQuery query) throws AMapException {
        FromAndTo ft = checked(query != null ? query.getFromAndTo() : null);
        List<LatLonPoint> points = new ArrayList<LatLonPoint>();
        points.add(ft.getFrom());
        if (query.getPassedByPoints() != null) {
            points.addAll(query.getPassedByPoints());
        }
        points.add(ft.getTo());
        List<DriveStep> steps = new ArrayList<DriveStep>();
        for (int i = 0; i + 1 < points.size(); i++) {
            List<LatLonPoint> leg = Arrays.asList(points.get(i), points.get(i + 1));
            float distance = distance(leg.get(0), leg.get(1));
            // Each leg gets a single traffic piece that spans the whole leg, with its length
            // rounded to whole metres and its status always unknown. The real search splits a step
            // into pieces carrying live traffic status.
            List<TMC> tmcs = Collections.singletonList(new TMC(Math.round(distance), TMC.STATUS_UNKNOWN, leg));
            steps.add(new DriveStep(leg, distance, (float) (distance / DRIVE_SPEED), tmcs));
        }
        return new DriveRouteResult(ft.getFrom(), ft.getTo(), Collections.singletonList(new DrivePath(steps)));
    }

    /** Throws AMapException when the start or end is missing. */
    public WalkRouteResult calculateWalkRoute(WalkRouteQuery query) throws AMapException {
        FromAndTo ft = checked(query != null ? query.getFromAndTo() : null);
        float distance = distance(ft.getFrom(), ft.getTo());
        WalkStep step = new WalkStep(Arrays.asList(ft.getFrom(), ft.getTo()), distance, (float) (distance / WALK_SPEED));
        return new WalkRouteResult(ft.getFrom(), ft.getTo(), Collections.singletonList(new WalkPath(Collections.singletonList(step))));
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DriveRouteResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = calculateDriveRoute(query);
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (listener != null) {
                    listener.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WalkRouteResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = calculateWalkRoute(query);
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (listener != null) {
                    listener.onWalkRouteSearched(result, code);
                }
            }
        });
    }

    private static FromAndTo checked(FromAndTo ft) throws AMapException {
        if (ft == null || ft.getFrom() == null || ft.getTo() == null) {
            throw new AMapException("start and end required", AMapException.CODE_AMAP_INVALID_PARAMS);
        }
        return ft;
    }

    static float distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
