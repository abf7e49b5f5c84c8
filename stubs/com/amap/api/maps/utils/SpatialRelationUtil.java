/* Stand-in for the map SDK's spatial helpers (com.amap.api.maps.utils): nearest point of a polyline to a position. */
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {
    private SpatialRelationUtil() {
    }

    /**
     * Nearest point of the line to the position: first is the index of the line point that starts the
     * nearest segment, second the nearest point on it. Null for a null or empty line.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> line, LatLng point) {
        return calShortestDistancePoint(line, point, Double.NaN, 0);
    }

    /**
     * As above, but segments heading more than 90 degrees away from the given heading (degrees from
     * north; NaN for any) are skipped, and the first segment that comes within minDistance metres of the
     * position is taken at once.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> line, LatLng point, double heading, double minDistance) {
        if (line == null || line.isEmpty() || point == null) {
            return null;
        }
        if (line.size() == 1) {
            return new Pair<Integer, LatLng>(0, line.get(0));
        }
        Pair<Integer, LatLng> best = null;
        float bestDist = Float.MAX_VALUE;
        double cos = Math.cos(Math.toRadians(point.latitude));
        for (int i = 0; i < line.size() - 1; i++) {
            LatLng a = line.get(i);
            LatLng b = line.get(i + 1);
            double ex = (b.longitude - a.longitude) * cos;
            double ey = b.latitude - a.latitude;
            if (!Double.isNaN(heading) && (ex != 0 || ey != 0)) {
                double segHeading = Math.toDegrees(Math.atan2(ex, ey));
                double diff = Math.abs(((segHeading - heading) % 360 + 540) % 360 - 180);
                if (diff > 90) {
                    continue;
                }
            }
            double len2 = ex * ex + ey * ey;
            double t = len2 == 0 ? 0 : ((point.longitude - a.longitude) * cos * ex + (point.latitude - a.latitude) * ey) / len2;
            t = Math.max(0, Math.min(1, t));
            LatLng foot = new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude));
            float d = AMapUtils.calculateLineDistance(foot, point);
            if (d < bestDist) {
                bestDist = d;
                best = new Pair<Integer, LatLng>(i, foot);
                if (d <= minDistance) {
                    break;
                }
            }
        }
        return best;
    }
}
