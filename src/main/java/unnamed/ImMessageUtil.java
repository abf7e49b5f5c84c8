package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Message lists to and from JSON. */
public final class ImMessageUtil {

    private ImMessageUtil() {
    }

    /** Message ids from a JSON array text; none when it is empty or not an array. */
    public static ArrayList<String> a(String ids) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // Null is parsed as empty text, which fails like any non-array text: an empty list and
            // a log line.
            JSONArray array = new JSONArray(ids == null ? "" : ids);
            for (int i = 0; i < array.length(); i++) {
                // optString turns numbers into text, e.g. [12] gives "12".
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            ImLog.b("IMMessage", "bad message ids: " + ids);
        }
        return list;
    }

    /**
     * Null gives an empty array.
     */
    public static JSONArray b(List<ImMessage> messages) {
        JSONArray array = new JSONArray();
        if (messages != null) {
            for (ImMessage message : messages) {
                array.put(message.a());
            }
        }
        return array;
    }
}
