package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Place content: a map picture, latitude, longitude and the place's name. */
public class ImLocationContent extends ImMessageContent {

    public String a;
    public double e;
    public double f;
    public String g;

    /**
     * JSONObject.put throws JSONException for NaN or infinite coordinates.
     */
    @Override
    void put(JSONObject json) throws JSONException {
        json.put("imageUrl", a);
        json.put("latitude", e);
        json.put("longitude", f);
        json.put("locationName", g);
    }
}
