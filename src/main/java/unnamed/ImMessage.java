package unnamed;

import com.alibaba.android.ark.AIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message as the app sees it: a conversation id, c the (local) message id JS uses, d the cloud's id.
 */
public class ImMessage {

    public final String a;
    public final String c;
    final String d;
    private final AIMMessage message;

    ImMessage(AIMMessage message) {
        this.message = message;
        a = message.cid;
        // The local id is set before the cloud assigns mid, so d may still be null or empty.
        c = message.localid;
        d = message.mid;
    }

    /**
     * On a JSONException the fields put so far are still returned.
     */
    public JSONObject a() {
        JSONObject json = new JSONObject();
        try {
            json.put("cid", a);
            json.put("messageId", c);
            json.put("sender", message.sender.uid);
            json.put("contentType", message.contentType);
            json.put("content", content(message.content));
            json.put("createdAt", message.createdAt);
            json.put("extension", new JSONObject(message.extension));
            json.put("localExtension", new JSONObject(message.localExtension));
            json.put("recalled", message.recalled);
            // JS sees only two statuses; anything not failed counts as sent.
            json.put("status", message.failed ? "failed" : "sent");
        } catch (JSONException e) {
            ImLog.b("IMMessage", e.toString());
        }
        return json;
    }

    /** The content's fields; content that is not JSON (from another client) as text. */
    private static JSONObject content(String content) throws JSONException {
        try {
            // Content from this app is a JSON object; anything else is wrapped as {"text": ...}.
            return new JSONObject(content);
        } catch (JSONException e) {
            return new JSONObject().put("text", content);
        }
    }
}
