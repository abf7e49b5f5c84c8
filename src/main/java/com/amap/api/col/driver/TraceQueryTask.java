/*
 * Passes the caller's query map straight through as request parameters. It then parses the JSON
 * answer into one Track per "tracks" entry, each holding its raw "lng,lat" strings.
 */
package com.amap.api.col.driver;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * GET v1/track/trace/query?sid&orderId&orderStatus&starttime&endtime: the trace recorded for the
 * order's service. The answer's "data" holds "tracks", each with "points" as "lng,lat;lng,lat".
 */
final class TraceQueryTask extends KeyedNetRequest<Map<String, String>, TraceQueryResult> {

    TraceQueryTask(Context context, Map<String, String> query) {
        super(context, query);
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // Every caller entry is copied as is, so the caller must supply sid, orderId, orderStatus,
        // starttime and endtime.
        params.putAll(data);
    }

    @Override
    protected TraceQueryResult parseResult(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        TraceQueryResult result = new TraceQueryResult();
        // Always set, so a missing data or tracks field yields an empty track list instead of a
        // null traceResult.
        result.traceResult = new TraceQueryResult.TraceResult();
        JSONObject found = json.optJSONObject("data");
        JSONArray tracks = found != null ? found.optJSONArray("tracks") : null;
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            TraceQueryResult.Track track = new TraceQueryResult.Track();
            // An entry that is not an object still adds a Track, with no points.
            String points = tracks.optJSONObject(i) != null ? tracks.optJSONObject(i).optString("points") : "";
            // For "1,2;;3,4;" the split gives "1,2", "" and "3,4" (the trailing empty piece is
            // dropped by split), and the isEmpty check removes the middle one, leaving 2 points.
            for (String point : points.split(";")) {
                if (!point.isEmpty()) {
                    track.getPoints().add(point);
                }
            }
            result.traceResult.tracks.add(track);
        }
        return result;
    }

    @Override
    protected String getPath() {
        return "v1/track/trace/query";
    }
}
