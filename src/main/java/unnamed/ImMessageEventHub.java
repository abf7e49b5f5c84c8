/*
 * Takes added, removed and changed message events from the IM cloud, groups them by conversation
 * id and hands each group to the one listener registered for that conversation. Conversations with
 * no listener are skipped. Along the way it records each message's cloud id under its local id in
 * the public map a, which ImSendMessageListener also fills after a send. Send progress is routed
 * by conversation id in the same way, and a later a(cid, listener) replaces the earlier listener.
 */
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
public final class ImMessageEventHub implements AIMMsgListener {

    private static final ImMessageEventHub INSTANCE = new ImMessageEventHub();
    public final Map<String, String> a = new ConcurrentHashMap<>();
    private final Map<String, ImMessageListener> listeners = new ConcurrentHashMap<>();

    private ImMessageEventHub() {
    }

    public static ImMessageEventHub a() {
        return INSTANCE;
    }

    public void a(String cid, ImMessageListener listener) {
        listeners.put(cid, listener);
    }

    public void a(String cid) {
        listeners.remove(cid);
    }

    /** Removes the conversation's listener if it is this one. */
    public void b(String cid, ImMessageListener listener) {
        // The two-argument remove drops the entry only while it still maps to this listener, so a
        // replaced listener cannot unregister its successor.
        listeners.remove(cid, listener);
    }

    void a(ImMessage message) {
        // Messages with a null or empty cloud id are not recorded, so any id already stored for
        // them is kept.
        if (message.d != null && !message.d.isEmpty()) {
            a.put(message.c, message.d);
        }
    }

    void a(ImSendProgress progress) {
        ImMessageListener listener = listeners.get(progress.a);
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
        // The insertion-ordered map keeps conversations in the order they first appear; for
        // example, messages from X, Y, X give X's batch (first and third) before Y's (second).
        Map<String, List<ImMessage>> byCid = new java.util.LinkedHashMap<>();
        for (AIMMessage message : messages) {
            ImMessage item = new ImMessage(message);
            a(item);
            List<ImMessage> batch = byCid.get(item.a);
            if (batch == null) {
                batch = new ArrayList<>();
                byCid.put(item.a, batch);
            }
            batch.add(item);
        }
        for (Map.Entry<String, List<ImMessage>> entry : byCid.entrySet()) {
            ImMessageListener listener = listeners.get(entry.getKey());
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
