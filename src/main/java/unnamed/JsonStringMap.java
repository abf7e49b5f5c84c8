/*
 * Copies a JSON object's top-level fields into a map of strings.
 */
package unnamed;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** A JSON object's fields as strings (empty map for none). */
public final class JsonStringMap {

    private JsonStringMap() {
    }

    public static HashMap<String, String> a(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns values that are not strings into their text; for example, the
                // number 5 becomes "5".
                map.put(key, json.optString(key, ""));
            }
        }
        return map;
    }
}
