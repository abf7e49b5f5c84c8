/* Replacement for the script bundle update service, on the ReplacementServer: answers the app's update checks
   (POST /api/v1/common/ajx/update/web on the ops host, POST /ws/shield/dyui/ajx3/updatable/v3/web on the aos
   host) from the bundle files its host puts in, and serves those files under /ajx/files/. A bundle listed in
   the check gets every held version newer than the one the app reports (from the newest whole bundle on);
   a check that lists no bundle asks for everything held. Answer: {"code":1,"data":{"engine","packages":
   [{"name","version","url","md5","size","fileName","packageMode","env","checkInterval"}]}}. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class AjxBundleArea {
    public static final String CHECK_PATH = "/api/v1/common/ajx/update/web";
    public static final String WEB_CHECK_PATH = "/ws/shield/dyui/ajx3/updatable/v3/web";
    public static final String FILES_PATH = "/ajx/files/";
    public static final int PATCH = 0;
    public static final int WHOLE = 1;

    private final ReplacementServer mServer;
    private final List<JSONObject> mBundles = new ArrayList<>();
    private String mEngine = "";

    public AjxBundleArea(ReplacementServer server) {
        mServer = server;
        ReplacementServer.Handler check = new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                return ReplacementServer.Response.json(new JSONObject().put("code", 1).put("message", "ok")
                        .put("data", answerCheck(request.json())));
            }
        };
        server.on(CHECK_PATH, check).on(WEB_CHECK_PATH, check);
    }

    public void setEngine(String engine) {
        mEngine = engine;
    }

    /** Holds a bundle file (a zip .ajx) of the version; checkInterval in seconds, negative: none sent. */
    public synchronized void putBundle(String name, String version, int packageMode, byte[] file, long checkInterval)
            throws Exception {
        String fileName = name + "_" + version + ".ajx";
        JSONObject bundle = new JSONObject().put("name", name).put("version", version)
                .put("url", mServer.getUrl() + FILES_PATH + fileName).put("md5", md5(file)).put("size", file.length)
                .put("fileName", fileName).put("packageMode", packageMode).put("env", "all");
        if (checkInterval >= 0) {
            bundle.put("checkInterval", checkInterval);
        }
        mBundles.add(bundle);
        Collections.sort(mBundles, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return AjxBundleArea.compare(a.optString("version"), b.optString("version"));
            }
        });
        mServer.putFile(FILES_PATH + fileName, file);
    }

    private synchronized JSONObject answerCheck(JSONObject check) throws Exception {
        // {"packages":{name:{"current","base"}}} or {"packages":[{"name","currentVersion","baseVersion"}]}
        JSONObject asked = new JSONObject();
        JSONObject map = check.optJSONObject("packages");
        JSONArray list = check.optJSONArray("packages");
        for (Iterator<String> it = map == null ? new ArrayList<String>().iterator() : map.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject v = map.optJSONObject(name);
            asked.put(name, v == null ? "" : current(v.optString("current"), v.optString("base")));
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject v = list.optJSONObject(i);
            if (v != null) {
                asked.put(v.optString("name"), current(v.optString("currentVersion"), v.optString("baseVersion")));
            }
        }
        JSONArray packages = new JSONArray();
        for (String name : names()) {
            if (asked.length() > 0 && !asked.has(name)) {
                continue;
            }
            List<JSONObject> newer = new ArrayList<>();
            for (JSONObject bundle : mBundles) {
                if (bundle.getString("name").equals(name)
                        && compare(bundle.getString("version"), asked.optString(name)) > 0) {
                    if (bundle.getInt("packageMode") == WHOLE) {
                        newer.clear();
                    }
                    newer.add(bundle);
                }
            }
            for (JSONObject bundle : newer) {
                packages.put(bundle);
            }
        }
        return new JSONObject().put("engine", mEngine.isEmpty() ? check.optString("engine", check.optString("engineVersion")) : mEngine)
                .put("packages", packages);
    }

    /** Held bundle names; the bundles are kept oldest version first. */
    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject bundle : mBundles) {
            if (!names.contains(bundle.getString("name"))) {
                names.add(bundle.getString("name"));
            }
        }
        return names;
    }

    private static String current(String current, String base) {
        return current == null || current.isEmpty() || "null".equals(current) ? base : current;
    }

    /** Compares "1.2.10"-like versions number by number; "" is the oldest. */
    static int compare(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\D+");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : -1;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : -1;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
