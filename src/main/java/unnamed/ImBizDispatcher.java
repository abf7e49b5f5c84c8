/*
 * Keeps JS callbacks grouped by business type and, as a login-state observer, sends every one of
 * them the event "onLoginStatusChanged" with a JSON array of the status's d and uid. Registration
 * and removal are synchronized on the instance; a notification copies the callbacks under the lock
 * and calls them outside it.
 */
package unnamed;

import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JS callbacks of the business lines, by business type; each is told when the IM login state changes
 * ("onLoginStatusChanged", [state, user id]).
 */
public final class ImBizDispatcher implements ImLoginStateObserver {

    private static final ImBizDispatcher INSTANCE = new ImBizDispatcher();
    private final Map<String, List<JsFunctionCallback>> callbacks = new HashMap<>();

    private ImBizDispatcher() {
    }

    public static ImBizDispatcher a() {
        return INSTANCE;
    }

    public synchronized void a(String bizType, JsFunctionCallback callback) {
        List<JsFunctionCallback> list = callbacks.get(bizType);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(bizType, list);
        }
        // A callback registered twice for one type is kept once, but the same callback under two
        // types is called twice on each change.
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public synchronized void b(String bizType, JsFunctionCallback callback) {
        List<JsFunctionCallback> list = callbacks.get(bizType);
        // The type's entry is dropped with its last callback, so no empty lists remain.
        if (list != null && list.remove(callback) && list.isEmpty()) {
            callbacks.remove(bizType);
        }
    }

    @Override
    public void a(ImLoginStatus status) {
        List<JsFunctionCallback> all = new ArrayList<>();
        synchronized (this) {
            for (List<JsFunctionCallback> list : callbacks.values()) {
                all.addAll(list);
            }
        }
        String data = new JSONArray().put(status.d).put(status.uid).toString();
        for (JsFunctionCallback callback : all) {
            callback.callback("onLoginStatusChanged", data);
        }
    }
}
