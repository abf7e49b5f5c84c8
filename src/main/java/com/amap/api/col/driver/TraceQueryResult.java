package com.amap.api.col.driver;

import java.util.ArrayList;
import java.util.List;

/** The driver's recorded trace for a time span: tracks of raw points ("lng,lat" each). */
public class TraceQueryResult {
    public TraceResult traceResult;

    public static class TraceResult {
        /**
         * Final and never null. It is empty when no tracks came back.
         */
        public final List<Track> tracks = new ArrayList<>();
    }

    public static class Track {
        private final List<String> points = new ArrayList<>();

        public List<String> getPoints() {
            return points;
        }
    }
}
