/* Stand-in for the IM cloud SDK (com.hyphenate): a client's chat side. It keeps the conversations of each user
 * who signed in on this client (its local store), sends through the in-process cloud and tells its listeners
 * about received messages and receipts. */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** Local store: user signed in here -> peer -> conversation. */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    /** The signed-in user's conversations in memory, once loadAllConversations has read them. */
    private Map<String, EMConversation> loaded;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized void loadAllConversations() {
        String user = client.getCurrentUser();
        loaded = user == null ? null : new HashMap<>(storeOf(user));
    }

    public synchronized EMConversation getConversation(String peer) {
        return loaded == null ? null : loaded.get(peer);
    }

    /** Drops the conversation from memory; with deleteMessages it is also wiped from the local store. */
    public synchronized boolean deleteConversation(String peer, boolean deleteMessages) {
        String user = client.getCurrentUser();
        EMConversation removed = loaded == null ? null : loaded.remove(peer);
        if (deleteMessages && user != null && storeOf(user).remove(peer) != null) {
            return true;
        }
        return removed != null;
    }

    public void sendMessage(EMMessage message) {
        String user = client.getCurrentUser();
        if (user == null) {
            message.setStatus(EMMessage.Status.FAIL, EMServer.ERROR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        message.setFrom(user);
        message.setStatus(EMMessage.Status.INPROGRESS, 0, null);
        conversation(user, message.getTo()).add(message);
        client.debug("send " + message);
        boolean delivered = EMServer.deliver(message.copyForReceiver());
        // This stub finishes the send before sendMessage returns and marks the message SUCCESS at
        // once, whether or not it was delivered. The Hyphenate SDK sends in the background and
        // reports the outcome later through the message's status callback.
        message.setStatus(EMMessage.Status.SUCCESS, 0, null);
        if (delivered && client.getOptions() != null && client.getOptions().requireDeliveryAck) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageDelivered(Collections.singletonList(message));
            }
        }
    }

    /** Tells the peer that the signed-in user has read the message (only when read receipts are on). */
    public void ackMessageRead(String peer, String msgId) throws HyphenateException {
        String user = client.getCurrentUser();
        if (user == null) {
            throw new HyphenateException(EMServer.ERROR_NOT_LOGGED_IN, "not logged in");
        }
        if (client.getOptions().requireAck) {
            EMServer.ackRead(user, peer, msgId);
        }
    }

    void receive(List<EMMessage> messages) {
        String user = client.getCurrentUser();
        if (messages.isEmpty() || user == null) {
            return;
        }
        for (EMMessage message : messages) {
            conversation(user, message.getFrom()).add(message);
        }
        client.debug("received " + messages);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    /** The peer reader has read a message the signed-in user sent. */
    void messageRead(String reader, String msgId) {
        String user = client.getCurrentUser();
        EMConversation conversation;
        synchronized (this) {
            conversation = user == null ? null : storeOf(user).get(reader);
        }
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId);
        if (message != null) {
            message.setUnread(false);
            for (EMMessageListener listener : listeners) {
                listener.onMessageRead(Collections.singletonList(message));
            }
        }
    }

    synchronized void unload() {
        loaded = null;
    }

    private Map<String, EMConversation> storeOf(String user) {
        Map<String, EMConversation> map = store.get(user);
        if (map == null) {
            map = new HashMap<>();
            store.put(user, map);
        }
        return map;
    }

    private synchronized EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> map = storeOf(user);
        EMConversation conversation = map.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            map.put(peer, conversation);
        }
        if (loaded != null && !loaded.containsKey(peer)) {
            loaded.put(peer, conversation);
        }
        return conversation;
    }
}
