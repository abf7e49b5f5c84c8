package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Custom data content: the app's own bytes (text of JSON) and its sub type. */
public class ImCustomContent extends ImMessageContent {

    public byte[] a;
    public int b;

    @Override
    void put(JSONObject json) throws JSONException {
        // The bytes are read as UTF-8; malformed bytes become replacement characters.
        json.put("stringData", new String(a, StandardCharsets.UTF_8));
        json.put("subType", b);
    }
}
