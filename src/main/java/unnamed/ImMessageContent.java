package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** The content of a message to send: its type and its fields, carried as JSON. */
public abstract class ImMessageContent {

    /**
     * Set through a(int); it is not written into the content JSON.
     */
    int type;

    public void a(int contentType) {
        type = contentType;
    }

    abstract void put(JSONObject json) throws JSONException;

    /**
     * On a JSONException the fields put so far are still returned, e.g. "{}" if none.
     */
    String content() {
        JSONObject json = new JSONObject();
        try {
            put(json);
        } catch (JSONException e) {
            ImLog.b("IMMessage", e.toString());
        }
        return json.toString();
    }
}
