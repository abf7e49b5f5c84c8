package unnamed;

import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands the IM cloud's message events to the listener set for each conversation, and notes every
 * message's cloud id under its local id (a).
 */
public final class ch implements AIMMsgListener {

    private static final ch INSTANCE = new ch();
    public final Map<String, String> a = new ConcurrentHashMap<>();
    private final Map<String, cy> listeners = new ConcurrentHashMap<>();

    private ch() {
    }

    public static ch a() {
        return INSTANCE;
    }

    public void a(String cid, cy listener) {
        listeners.put(cid, listener);
    }

    public void a(String cid) {
        listeners.remove(cid);
    }

    /** Removes the conversation's listener if it is this one. */
    public void b(String cid, cy listener) {
        listeners.remove(cid, listener);
    }

    void a(cv message) {
        if (message.d != null && !message.d.isEmpty()) {
            a.put(message.c, message.d);
        }
    }

    void a(dc progress) {
        cy listener = listeners.get(progress.a);
        if (listener != null) {
            listener.a(progress);
        }
    }

    @Override
    public void OnAddedMessages(List<AIMMessage> messages) {
        dispatch(messages, 0);
    }

    @Override
    public void OnRemovedMessages(List<AIMMessage> messages) {
        dispatch(messages, 1);
    }

    @Override
    public void OnChangedMessages(List<AIMMessage> messages) {
        dispatch(messages, 2);
    }

    /** Hands the messages on, one batch per conversation. */
    private void dispatch(List<AIMMessage> messages, int event) {
        Map<String, List<cv>> byCid = new java.util.LinkedHashMap<>();
        for (AIMMessage message : messages) {
            cv item = new cv(message);
            a(item);
            List<cv> batch = byCid.get(item.a);
            if (batch == null) {
                batch = new ArrayList<>();
                byCid.put(item.a, batch);
            }
            batch.add(item);
        }
        for (Map.Entry<String, List<cv>> entry : byCid.entrySet()) {
            cy listener = listeners.get(entry.getKey());
            if (listener == null) {
                continue;
            }
            if (event == 0) {
                listener.a(entry.getValue());
            } else if (event == 1) {
                listener.b(entry.getValue());
            } else {
                listener.c(entry.getValue());
            }
        }
    }
}
