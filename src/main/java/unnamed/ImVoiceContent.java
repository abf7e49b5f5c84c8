package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Voice content: the sound file and its length. */
public class ImVoiceContent extends ImMessageContent {

    public String a;
    public long d;

    @Override
    void put(JSONObject json) throws JSONException {
        json.put("url", a);
        // The length is written as given, unconverted.
        json.put("duration", d);
    }
}
