/* Replacement for the open-screen ad service, on the ReplacementServer: answers the app's ad list request
   (POST /api/v1/ops/res/getOpenScreenV2 on the ops host) with the ad its host put in, and serves the ad's
   files under /ad/files/ by their MD5. Answer: {"code":1,"data":{"adId","adType","displayTime","adTagStatus",
   "startTime","endTime" (ms),"showTimes","ad":[{"resUrl","resMd5","bgUrl","bgMd5","bgColor","link"}]}};
   "data" is null while no ad is held. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;

public final class SplashAdArea {
    public static final String LIST_PATH = "/api/v1/ops/res/getOpenScreenV2";
    public static final String FILES_PATH = "/ad/files/";

    private final ReplacementServer mServer;
    private volatile JSONObject mAd;

    public SplashAdArea(ReplacementServer server) {
        mServer = server;
        server.on(LIST_PATH, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONObject ad = mAd;
                return ReplacementServer.Response.json(new JSONObject().put("code", 1).put("message", "ok")
                        .put("data", ad == null ? JSONObject.NULL : ad));
            }
        });
    }

    /** One page of an ad: its main file (picture or movie) and background picture, either may be null. */
    public JSONObject page(byte[] res, byte[] bg, String bgColor, String link) throws Exception {
        JSONObject page = new JSONObject().put("bgColor", bgColor == null ? "" : bgColor).put("link", link == null ? "" : link);
        if (res != null) {
            String md5 = hold(res);
            page.put("resMd5", md5).put("resUrl", mServer.getUrl() + FILES_PATH + md5);
        }
        if (bg != null) {
            String md5 = hold(bg);
            page.put("bgMd5", md5).put("bgUrl", mServer.getUrl() + FILES_PATH + md5);
        }
        return page;
    }

    /** The ad answered from now on (type 1 pictures, 2 movie; times in ms, 0: open; showTimes 0: no limit). */
    public void setAd(String adId, int adType, int displayTime, long startTime, long endTime, int showTimes,
            JSONObject... pages) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject page : pages) {
            list.put(page);
        }
        mAd = new JSONObject().put("adId", adId).put("adType", adType).put("displayTime", displayTime)
                .put("adTagStatus", 1).put("startTime", startTime).put("endTime", endTime)
                .put("showTimes", showTimes).put("ad", list);
    }

    private String hold(byte[] file) throws Exception {
        String md5 = md5(file);
        mServer.putFile(FILES_PATH + md5, file);
        return md5;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
