/* Replacement for the route SDK's servers (the BuildConfig host of com.amap.api.col.driver), on the
   ReplacementServer. It keeps the uploads by order: order state and route events (uploadOrder, gzip JSON),
   vehicle positions (v1/data/vehicle), track uploads, exchange messages (AES body, cipher=1) and SDK log lines;
   it relays each exchange message to the push channel of its order (to every other user there) and serves that
   channel (kpalive: open {"userId","clientCount"}; action=unread {"msgType":"reqUnReadMsgCount","arg":n};
   action=pull an array of {"app","msgType":"0","msgId","tm","arg"}). It answers the queries from what it holds:
   queryRoute (the route choice its host set), queryUser (the passenger position its host set), trace/query (the
   vehicle positions of the order in the time span) and v3/config/sdk (the config items its host set). Replies
   carry {"errcode","errmsg","errdetail"}. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RouteSdkArea {
    public static final String ORDER = "/v1/traffic/track/uploadOrder";
    public static final String VEHICLE = "/v1/data/vehicle";
    public static final String TRACK = "/v1/traffic/track/upload";
    public static final String QUERY_ROUTE = "/v1/traffic/track/queryRoute";
    public static final String QUERY_USER = "/v1/traffic/track/queryUser";
    public static final String TRACE = "/v1/track/trace/query";
    public static final String EXCHANGE = "/v1/push/exchange";
    public static final String PUSH = "/v1/push/kpalive";
    public static final String CONFIG = "/v3/config/sdk";
    public static final String LOG = "/v1/sctx/log/upload";

    /** One message waiting on an order's push channel; "from" does not receive it. */
    private static final class Push {
        final String from;
        final JSONObject message;

        Push(String from, JSONObject message) {
            this.from = from;
            this.message = message;
        }
    }

    private final Map<String, List<JSONObject>> mOrders = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> mVehicles = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> mTracks = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> mExchanges = new ConcurrentHashMap<>();
    private final Map<String, List<Push>> mPushes = new ConcurrentHashMap<>();
    /** Per order, the users on its push channel and how many of its messages each has had. */
    private final Map<String, Map<String, Integer>> mChannels = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> mRouteChoices = new ConcurrentHashMap<>();
    private final Map<String, String> mPassengers = new ConcurrentHashMap<>();
    private final JSONObject mConfig = new JSONObject();
    private final List<JSONObject> mLogs = new ArrayList<>();

    public RouteSdkArea(ReplacementServer server) {
        server.on(ORDER, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONObject order = new JSONObject(new String(decode(request), "UTF-8"));
                return keep(mOrders, order.optString("id"), order);
            }
        });
        server.on(VEHICLE, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONArray vehicles = request.json().getJSONObject("data").getJSONArray("vehicles");
                for (int i = 0; i < vehicles.length(); i++) {
                    keep(mVehicles, vehicles.getJSONObject(i).optString("orderID"), vehicles.getJSONObject(i));
                }
                return ok(null);
            }
        });
        server.on(TRACK, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) {
                JSONObject track = request.json();
                return keep(mTracks, track.optString("orderId"), track);
            }
        });
        server.on(QUERY_ROUTE, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) {
                return ok(mRouteChoices.get(String.valueOf(request.param("orderId"))));
            }
        });
        server.on(QUERY_USER, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                String location = mPassengers.get(String.valueOf(request.param("orderId")));
                return ok(location == null ? null : new JSONObject().put("location", location));
            }
        });
        server.on(TRACE, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                long start = Long.parseLong(request.param("starttime"));
                long end = Long.parseLong(request.param("endtime"));
                StringBuilder points = new StringBuilder();
                for (JSONObject vehicle : list(mVehicles, String.valueOf(request.param("orderId")))) {
                    long time = vehicle.optLong("timestamp");
                    if (time >= start && time <= end) {
                        points.append(points.length() > 0 ? ";" : "").append(vehicle.optString("location"));
                    }
                }
                JSONArray tracks = new JSONArray();
                if (points.length() > 0) {
                    tracks.put(new JSONObject().put("points", points.toString()));
                }
                return ok(new JSONObject().put("tracks", tracks));
            }
        });
        server.on(EXCHANGE, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONObject exchange = new JSONObject(new String(decode(request), "UTF-8"));
                String orderId = exchange.optString("orderId");
                keep(mExchanges, orderId, exchange);
                push(orderId, exchange.optString("userId"), exchange.optString("appName"), exchange.optString("data"));
                return ok(null);
            }
        });
        server.on(PUSH, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                return ReplacementServer.Response.json(channel(request));
            }
        });
        server.on(CONFIG, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONObject items = new JSONObject();
                synchronized (mConfig) {
                    for (String id : String.valueOf(request.param("items")).split(",")) {
                        items.putOpt(id, mConfig.optJSONObject(id));
                    }
                }
                return ok(items);
            }
        });
        server.on(LOG, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONArray lines = new JSONArray(request.bodyText());
                synchronized (mLogs) {
                    for (int i = 0; i < lines.length(); i++) {
                        mLogs.add(lines.getJSONObject(i));
                    }
                }
                return ok(null);
            }
        });
    }

    /** The route the passenger chose before the trip, answered by queryRoute (routeData may be null). */
    public void setRouteChoice(String orderId, String routeId, int selectType, String destination, String routeData)
            throws Exception {
        mRouteChoices.put(orderId, new JSONObject().put("routeId", routeId).put("selectType", selectType)
                .putOpt("destination", destination).putOpt("routeData", routeData));
    }

    /** The passenger's position ("lng,lat"), answered by queryUser. */
    public void setPassengerPosition(String orderId, String location) {
        mPassengers.put(orderId, location);
    }

    /** A cloud config item (e.g. "17E", the SDK log settings), answered by v3/config/sdk. */
    public void setConfigItem(String id, JSONObject item) throws Exception {
        synchronized (mConfig) {
            mConfig.put(id, item);
        }
    }

    /** Puts a message on the order's push channel, as the passenger's side or the service would. */
    public void push(String orderId, String dataType, JSONObject data) throws Exception {
        push(orderId, "", "sctx", new JSONObject().put("dataType", dataType).put("data", data).toString());
    }

    public List<JSONObject> getOrderUploads(String orderId) {
        return list(mOrders, orderId);
    }

    public List<JSONObject> getVehicleUploads(String orderId) {
        return list(mVehicles, orderId);
    }

    public List<JSONObject> getTrackUploads(String orderId) {
        return list(mTracks, orderId);
    }

    public List<JSONObject> getExchanges(String orderId) {
        return list(mExchanges, orderId);
    }

    /** The users on the order's push channel. */
    public List<String> getPushUsers(String orderId) {
        Map<String, Integer> users = mChannels.get(orderId);
        return users == null ? new ArrayList<String>() : new ArrayList<>(users.keySet());
    }

    public List<JSONObject> getLogLines() {
        synchronized (mLogs) {
            return new ArrayList<>(mLogs);
        }
    }

    private void push(String orderId, String from, String app, String arg) throws Exception {
        JSONObject message = new JSONObject().put("app", app).put("msgType", "0")
                .put("msgId", UUID.randomUUID().toString()).put("tm", System.currentTimeMillis()).put("arg", arg);
        List<Push> pushes = mPushes.computeIfAbsent(orderId, k -> new ArrayList<Push>());
        synchronized (pushes) {
            pushes.add(new Push(from, message));
        }
    }

    /** Opens the channel for (order, user), or answers its unread count or pulls its messages. */
    private Object channel(ReplacementServer.Request request) throws Exception {
        String orderId = String.valueOf(request.param("orderId"));
        String userId = String.valueOf(request.param("userId"));
        Map<String, Integer> users = mChannels.computeIfAbsent(orderId, k -> new ConcurrentHashMap<String, Integer>());
        List<Push> pushes = mPushes.computeIfAbsent(orderId, k -> new ArrayList<Push>());
        String action = request.param("action");
        synchronized (pushes) {
            if (action == null) {
                users.putIfAbsent(userId, 0);
                return new JSONObject().put("userId", userId).put("clientCount", users.size());
            }
            int seen = users.containsKey(userId) ? users.get(userId) : 0;
            JSONArray waiting = new JSONArray();
            int next = seen;
            int max = "pull".equals(action) ? Integer.parseInt(request.param("count")) : Integer.MAX_VALUE;
            for (; next < pushes.size() && waiting.length() < max; next++) {
                if (!userId.equals(pushes.get(next).from)) {
                    waiting.put(pushes.get(next).message);
                }
            }
            if (!"pull".equals(action)) {
                return new JSONObject().put("app", "sctx").put("msgType", "reqUnReadMsgCount")
                        .put("arg", String.valueOf(waiting.length()));
            }
            users.put(userId, next);
            return waiting;
        }
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> map, String orderId) {
        List<JSONObject> list = map.get(orderId);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static ReplacementServer.Response keep(Map<String, List<JSONObject>> map, String orderId, JSONObject item) {
        List<JSONObject> list = map.computeIfAbsent(orderId, k -> new ArrayList<JSONObject>());
        synchronized (list) {
            list.add(item);
        }
        return ok(null);
    }

    private static ReplacementServer.Response ok(JSONObject data) {
        try {
            return ReplacementServer.Response.json(new JSONObject().put("errcode", 0).put("errmsg", "OK")
                    .put("errdetail", "").putOpt("data", data));
        } catch (Exception e) {
            return ReplacementServer.Response.status(500);
        }
    }

    /** The body as sent: gunzipped when gzip, AES-decrypted when cipher=1 and not gzip. */
    private static byte[] decode(ReplacementServer.Request request) throws Exception {
        byte[] body = request.body;
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
        if ("1".equals(request.param("cipher"))) {
            byte[] key = new byte[16];
            System.arraycopy(MessageDigest.getInstance("MD5").digest("amap_sctx_cipher".getBytes("UTF-8")), 0, key, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(body);
        }
        return body;
    }
}
