/*
 * One progress report for the upload of a message's file, keyed by conversation id a so that
 * ImMessageEventHub can route it, and serialized to JSON as cid, messageId, current and total.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** How far the sending of a message's file has come. */
public class ImSendProgress {

    public final String a;
    private final String messageId;
    private final long current;
    private final long total;

    ImSendProgress(String cid, String messageId, long current, long total) {
        a = cid;
        this.messageId = messageId;
        this.current = current;
        this.total = total;
    }

    public JSONObject a() {
        JSONObject json = new JSONObject();
        try {
            json.put("cid", a);
            json.put("messageId", messageId);
            json.put("current", current);
            json.put("total", total);
        } catch (JSONException e) {
            ImLog.b("IMMessage", e.toString());
        }
        return json;
    }
}
