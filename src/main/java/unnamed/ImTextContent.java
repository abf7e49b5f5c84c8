/*
 * Plain-text message content, serialized as a JSON object with one "text" field.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Text content. */
public class ImTextContent extends ImMessageContent {

    public String a;

    @Override
    void put(JSONObject json) throws JSONException {
        json.put("text", a);
    }
}
