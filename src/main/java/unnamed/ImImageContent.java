package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Image content: file, mime type, size and how it is compressed (ImImageCompressType). */
public class ImImageContent extends ImMessageContent {

    public String a;
    public String b;
    public int c;
    public int d;
    public int f;

    /**
     * f is written as given; only ImImageCompressType.a narrows a value to 0 or 1.
     */
    @Override
    void put(JSONObject json) throws JSONException {
        json.put("url", a);
        json.put("mimeType", b);
        json.put("width", c);
        json.put("height", d);
        json.put("compressType", f);
    }
}
