/*
 * Static helpers shared by the SDK: formatting of text and numbers, id generation, coordinate
 * checks and bearings, parsing of push payloads into TrackUpdate, StatusParcel and RouteResult,
 * JSON text for uploads, AES encryption and gzip of bodies, the log directory, stored log settings
 * and a trace query through TraceQueryTask. Coordinates travel as "lng,lat" text with six
 * decimals, with ";" between points, so formatLatLngs and parseLatLngs round-trip up to that
 * rounding. The log helpers depend on the context that ErrorReporter3 holds; the other methods
 * work only from their arguments.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Helpers shared by the SDK: formatting, ids, the body cipher and the stored log settings. */
public final class CommonUtils {
    /** Request bodies marked cipher=1 are AES/ECB/PKCS5 with the first 16 bytes of MD5("amap_sctx_cipher"). */
    private static final String CIPHER_SEED = "amap_sctx_cipher";

    /**
     * A new formatter on each call, so concurrent callers share no SimpleDateFormat state; the
     * output uses the device's default time zone.
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String getModuleName() {
        return "sctx";
    }

    public static String getSdkInfo() {
        return "sctx;3.9.2.21";
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Unlike isEmpty, text that is only whitespace counts as blank.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Now in ms, as the text the uploads carry. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static String getCsid() {
        // A random UUID with its dashes removed, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Stable user id for one order, user type and device. */
    public static String buildUserId(String orderId, int userType, String deviceIdentity) {
        // Returns null when the order id or device identity is missing, so callers must handle a
        // null id.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(deviceIdentity)) {
            return null;
        }
        // The same order, user type and device always hash to the same id; "A1", 0 and "dev" hash
        // the text "A1_0_dev".
        return SecurityUtil.md5(orderId + "_" + userType + "_" + deviceIdentity);
    }

    public static ClientInfo getClientInfo() {
        // div is "ANDH" followed by the SCTXConfig version.
        return new ClientInfo("sctx", "ANDH" + com.amap.sctx.SCTXConfig.getVersion());
    }

    public static boolean isInvalidOrderId(String orderId) {
        // An order id of "0" counts as no order, the same as an empty one.
        return TextUtils.isEmpty(orderId) || "0".equals(orderId);
    }

    public static String getLogFileDir() {
        Context context = ErrorReporter3.getContext();
        // Null until ErrorReporter3 has a context, which getKey and loadLogConfig give it.
        return context == null ? null : new File(context.getFilesDir(), "sctx_log").getPath() + File.separator;
    }

    public static boolean isLogFileWritable() {
        String dir = getLogFileDir();
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        // Creates the directory on demand; returns false if it cannot be created or is not
        // writable.
        return (file.exists() || file.mkdirs()) && file.canWrite();
    }

    public static String encodeLogConfig(LogConfig config) {
        return config == null ? "" : config.toJson().toString();
    }

    /** The log settings stored by DriverInit for this SDK version, or null. */
    public static LogConfig loadLogConfig(Context context, boolean isDriver) {
        ErrorReporter3.remember(context);
        try {
            // The key carries the SDK version, so settings stored under another version are not
            // read; a null context, missing text or bad JSON all lead to null.
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("amap_sctx_config_log", 0);
            String text = sp.getString("log_3.9.2.21", null);
            return TextUtils.isEmpty(text) ? null : LogConfig.fromJson(new JSONObject(text));
        } catch (Throwable e) {
            return null;
        }
    }

    public static byte[] encrypt(byte[] data) {
        try {
            byte[] key = new byte[16];
            // MD5 gives exactly 16 bytes, so the whole digest becomes the AES-128 key; it is
            // worked out again on every call.
            System.arraycopy(java.security.MessageDigest.getInstance("MD5").digest(CIPHER_SEED.getBytes("UTF-8")), 0, key, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Failures are wrapped in an unchecked exception so callers need not declare any.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(buf);
        gzip.write(data);
        // The stream must be closed before reading the buffer, because close writes the gzip
        // trailer; reading earlier gives a truncated stream.
        gzip.close();
        return buf.toByteArray();
    }

    public static String formatDouble(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    /** "lng,lat" with six decimals; "" for null. */
    public static String formatLatLng(LatLng latLng) {
        if (latLng == null) {
            return "";
        }
        // Longitude comes first: LatLng(39.9, 116.4) gives "116.400000,39.900000".
        return formatDouble(latLng.longitude) + "," + formatDouble(latLng.latitude);
    }

    /** Points joined by ';'. */
    public static String formatLatLngs(List<LatLng> points) {
        StringBuilder sb = new StringBuilder();
        if (points != null) {
            for (LatLng p : points) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(formatLatLng(p));
            }
        }
        return sb.toString();
    }

    public static boolean isValidLatLng(LatLng latLng) {
        // Out-of-range values fail, and so does the exact point (0,0), which is treated as unset.
        return latLng != null && Math.abs(latLng.latitude) <= 90 && Math.abs(latLng.longitude) <= 180
                && !(latLng.latitude == 0 && latLng.longitude == 0);
    }

    public static boolean isValidPoi(Poi poi) {
        return poi != null && isValidLatLng(poi.getCoordinate());
    }

    /** Same point within about a metre. */
    public static boolean isSamePoint(LatLng a, LatLng b) {
        if (a == null || b == null) {
            // Two nulls count as the same; one null against a point does not.
            return a == b;
        }
        // 1e-5 degrees is about 1.1 m of latitude and less of longitude away from the equator.
        return Math.abs(a.latitude - b.latitude) < 1e-5 && Math.abs(a.longitude - b.longitude) < 1e-5;
    }

    public static boolean isSamePath(List<LatLng> a, List<LatLng> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        // Points are compared in order, so the same path reversed is not the same.
        for (int i = 0; i < a.size(); i++) {
            if (!isSamePoint(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Compass bearing from a to b in degrees, 0 = north, clockwise. */
    public static float calculateBearing(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 gives -180..180; adding 360 and taking the remainder maps it to 0..360, so a point
        // due west gives -90 and then 270.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    public static float calculateAngle(LatLng a, LatLng b) {
        return calculateBearing(a, b);
    }

    /** "lng,lat;lng,lat" into points; invalid pairs are skipped. */
    public static java.util.List<LatLng> parseLatLngs(String text) {
        java.util.List<LatLng> points = new java.util.ArrayList<LatLng>();
        if (!TextUtils.isEmpty(text)) {
            for (String pair : text.split(";")) {
                String[] xy = pair.split(",");
                if (xy.length == 2) {
                    try {
                        // Index 1 is the latitude: "116.4,39.9" becomes LatLng(39.9, 116.4).
                        // Entries without exactly one comma, or with bad numbers, are skipped, and
                        // no range check is made here.
                        points.add(new LatLng(Double.parseDouble(xy[1]), Double.parseDouble(xy[0])));
                    } catch (NumberFormatException e) {
                        // skip it
                    }
                }
            }
        }
        return points;
    }

    /** A way-point push: "viaPoints" and "startEnd" as point lists; a missing key stays null. */
    public static TrackUpdate parseTrackUpdate(JSONObject data) {
        TrackUpdate update = new TrackUpdate();
        // A missing status reads as 0.
        update.status = data.optInt("status");
        // has() keeps a missing key as null, while an empty value gives an empty list.
        if (data.has("viaPoints")) {
            update.viaPoints = parseLatLngs(data.optString("viaPoints"));
        }
        if (data.has("startEnd")) {
            update.startEnd = parseLatLngs(data.optString("startEnd"));
        }
        return update;
    }

    /** An order-state push; for a shared order the state of the given user in "users". */
    public static StatusParcel parseOrderState(JSONObject data, int orderType, String userId) {
        StatusParcel status = new StatusParcel();
        status.code = data.optInt("orderStatus");
        // The message field carries the user id, not server text.
        status.message = userId;
        org.json.JSONArray users = data.optJSONArray("users");
        // Only for orderType 1 does a matching entry in "users" replace the top-level state; if
        // several entries match, the last one wins, and with no match the top-level orderStatus
        // stays.
        if (orderType == 1 && users != null && userId != null) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                if (user != null && userId.equals(user.optString("userId"))) {
                    status.code = user.optInt("orderStatus");
                }
            }
        }
        return status;
    }

    /** A passenger-position push: "location" as "lng,lat". */
    public static RouteResult parseMilesInfo(JSONObject data) {
        RouteResult result = new RouteResult();
        java.util.List<LatLng> points = parseLatLngs(data.optString("location"));
        // Only the first point is used; if it is missing or invalid, location stays unset.
        if (!points.isEmpty() && isValidLatLng(points.get(0))) {
            result.location = points.get(0);
        }
        return result;
    }

    /** The route points of a track upload, "lng,lat;...". */
    public static String formatRoutePoints(List<LatLng> points) {
        return formatLatLngs(points);
    }

    /** The passengers of a shared order as a JSON array of userId, status and way point indices. */
    public static String formatUserStatuses(List<PassengerStatus> users) {
        org.json.JSONArray array = new org.json.JSONArray();
        try {
            // Any exception, including one from a null list, is logged, and the array built up to
            // that point is returned.
            for (PassengerStatus user : users) {
                JSONObject json = new JSONObject();
                json.put("userId", user.getUserId());
                json.put("status", user.getOrderStatus());
                json.put("start", user.getStartWayPointIndex());
                json.put("end", user.getEndWayPointIndex());
                array.put(json);
            }
        } catch (Exception e) {
            TxLogger.exception(true, "", "CommonUtils", "formatUserStatuses", "", e);
        }
        return array.toString();
    }

    /** Start and end points and the stops with what remains to each, as JSON text. */
    public static String formatOrderExtra(OrderExtra extra) {
        JSONObject json = new JSONObject();
        try {
            if (extra.getStartPoi() != null) {
                json.put("startPos", formatLatLng(extra.getStartPoi().getCoordinate()));
            }
            if (extra.getEndPoi() != null) {
                json.put("endPos", formatLatLng(extra.getEndPoi().getCoordinate()));
            }
            org.json.JSONArray steps = new org.json.JSONArray();
            // A failure part way, such as a null step list, is logged, and the JSON built so far
            // is returned.
            for (StepItem step : extra.getStepItems()) {
                JSONObject item = new JSONObject();
                item.put("pos", formatLatLng(step.getPosition()));
                // putOpt leaves poiId out when it is null.
                item.putOpt("poiId", step.getPoiId());
                item.put("passed", step.isPassed() ? 1 : 0);
                item.put("stop", step.getStopInfo());
                steps.put(item);
            }
            // The "steps" key is left out when there are no steps.
            if (steps.length() > 0) {
                json.put("steps", steps);
            }
        } catch (Exception e) {
            TxLogger.exception(true, "", "CommonUtils", "formatOrderExtra", "", e);
        }
        return json.toString();
    }

    /** Trace points ("lng,lat" text or LatLng) as valid points. */
    public static List<LatLng> toLatLngList(List<?> points) {
        List<LatLng> result = new java.util.ArrayList<LatLng>();
        for (Object point : points) {
            // Anything that is not a LatLng is read as text and only its first pair is used; a
            // null element becomes "null" and is dropped.
            List<LatLng> parsed = point instanceof LatLng
                    ? java.util.Collections.singletonList((LatLng) point) : parseLatLngs(String.valueOf(point));
            if (!parsed.isEmpty() && isValidLatLng(parsed.get(0))) {
                result.add(parsed.get(0));
            }
        }
        return result;
    }

    /** The trace the driver drove for the order between the two times (ms); null when the query fails. */
    public static TraceQueryResult queryTrace(Context context, String orderId, int orderState, String serviceId,
                                              long startTime, long endTime, boolean isDriver) {
        java.util.Map<String, String> query = new java.util.HashMap<String, String>();
        query.put("sid", serviceId);
        query.put("orderId", orderId);
        // The state and both times are sent as decimal text, the times in ms.
        query.put("orderStatus", String.valueOf(orderState));
        query.put("starttime", String.valueOf(startTime));
        query.put("endtime", String.valueOf(endTime));
        try {
            return new TraceQueryTask(context, query).execute();
        } catch (AMapException2 e) {
            // The failure is logged as a warning, and callers get null instead of an exception.
            TxLogger.warn(isDriver, orderId, "查询历史轨迹失败：" + e.getErrorMessage());
            return null;
        }
    }
}
