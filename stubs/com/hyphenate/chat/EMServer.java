/* Stand-in for the IM cloud SDK (com.hyphenate): the in-process cloud that every EMClient of this JVM shares.
 * It keeps the accounts, knows which client each user is signed in on, hands a message to the client of its
 * receiver (or keeps it until the receiver signs in) and passes read receipts back to the sender. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EMServer {
    static final int ERROR_GENERAL = 1;
    static final int ERROR_INVALID_USER = 101;
    static final int ERROR_ALREADY_LOGGED_IN = 200;
    static final int ERROR_NOT_LOGGED_IN = 201;
    static final int ERROR_WRONG_PASSWORD = 202;
    static final int ERROR_OTHER_DEVICE = 206;

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, EMClient> online = new HashMap<>();
    private static final Map<String, List<EMMessage>> waiting = new HashMap<>();

    private EMServer() {
    }

    /**
     * Signs a client in. The first sign-in of a name registers it with its password; later ones must
     * give the same password. A client already signed in under the name is pushed off.
     * Returns 0 or an error code.
     */
    static int login(EMClient client, String user, String password) {
        EMClient previous;
        synchronized (EMServer.class) {
            String known = passwords.get(user);
            if (known == null) {
                passwords.put(user, password);
            } else if (!known.equals(password)) {
                return ERROR_WRONG_PASSWORD;
            }
            previous = online.put(user, client);
        }
        if (previous != null && previous != client) {
            previous.kickedOff();
        }
        return 0;
    }

    static synchronized void logout(EMClient client, String user) {
        if (online.get(user) == client) {
            online.remove(user);
        }
    }

    /** Hands the message to its receiver's client; returns false when the receiver is offline and it waits. */
    static boolean deliver(EMMessage message) {
        EMClient receiver;
        synchronized (EMServer.class) {
            receiver = online.get(message.getTo());
            if (receiver == null) {
                List<EMMessage> list = waiting.get(message.getTo());
                if (list == null) {
                    list = new ArrayList<>();
                    waiting.put(message.getTo(), list);
                }
                list.add(message);
                return false;
            }
        }
        receiver.chatManager().receive(Collections.singletonList(message));
        return true;
    }

    static synchronized List<EMMessage> takeWaiting(String user) {
        List<EMMessage> list = waiting.remove(user);
        return list == null ? Collections.<EMMessage>emptyList() : list;
    }

    /** Tells the sender's client, if it is online, that reader has read the message. */
    static void ackRead(String reader, String sender, String msgId) {
        EMClient client;
        synchronized (EMServer.class) {
            client = online.get(sender);
        }
        if (client != null) {
            client.chatManager().messageRead(reader, msgId);
        }
    }
}
