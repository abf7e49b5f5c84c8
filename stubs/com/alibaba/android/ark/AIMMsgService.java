/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: sends and keeps the
 * messages of the signed-in user's conversations. */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AIMMsgService {
    private final AIMManager manager;

    AIMMsgService(AIMManager manager) {
        this.manager = manager;
    }

    public void AddMsgListener(AIMMsgListener listener) {
        if (listener != null && !manager.msgListeners.contains(listener)) {
            manager.msgListeners.add(listener);
        }
    }

    public void RemoveMsgListener(AIMMsgListener listener) {
        manager.msgListeners.remove(listener);
    }

    /** Sends into a conversation the user is in; a message that cannot go is kept as failed for ResendMessage. */
    public void SendMessage(String cid, int contentType, String content, HashMap<String, String> extension,
            AIMMsgSendListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMMessage message = new AIMMessage(cid, AIMServer.nextId("local-"), manager.user, contentType, content, extension);
            send(message, listener);
        }
    }

    public void ResendMessage(AIMMsgReSendMessage resend, AIMMsgSendListener listener, HashMap<String, String> userData) {
        synchronized (AIMServer.LOCK) {
            AIMMessage message = resend == null ? null : manager.failed.get(resend.localid);
            if (message == null || !message.cid.equals(resend.cid)) {
                listener.OnFailure(new AIMError(AIMServer.ERROR_NOT_FOUND, "no failed message to resend"));
                return;
            }
            send(message, listener);
        }
    }

    private void send(AIMMessage message, AIMMsgSendListener listener) {
        AIMError error = manager.checkOnline();
        AIMServer.Conv conv = AIMServer.member(message.cid, manager.user);
        if (error == null && conv == null) {
            error = new AIMError(AIMServer.ERROR_NOT_FOUND, "not in conversation " + message.cid);
        }
        if (error != null) {
            message.failed = true;
            manager.failed.put(message.localid, message);
            listener.OnFailure(error);
            return;
        }
        manager.failed.remove(message.localid);
        message.failed = false;
        message.mid = AIMServer.nextId("msg-");
        message.createdAt = conv.modifyTime = System.currentTimeMillis();
        conv.messages.add(message);
        listener.OnSuccess(manager.view(message));
        notifyMembers(conv, message, true);
    }

    /** Up to count messages sent before the given time (Long.MAX_VALUE for the newest), oldest first. */
    public void ListPreviousMsgs(String cid, long beforeTime, int count, AIMMsgListListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMError error = manager.checkOnline();
            AIMServer.Conv conv = AIMServer.member(cid, manager.user);
            if (error == null && conv == null) {
                error = new AIMError(AIMServer.ERROR_NOT_FOUND, "not in conversation " + cid);
            }
            if (error != null) {
                listener.OnFailure(error);
                return;
            }
            int end = 0;
            while (end < conv.messages.size() && conv.messages.get(end).createdAt < beforeTime) {
                end++;
            }
            int start = Math.max(0, end - count);
            ArrayList<AIMMessage> page = new ArrayList<>();
            for (AIMMessage message : conv.messages.subList(start, end)) {
                if (!manager.deleted.contains(message.localid)) {
                    page.add(manager.view(message));
                }
            }
            listener.OnSuccess(page, start > 0);
        }
    }

    /** The user has read the given messages, and so every message before them. */
    public void UpdateMessageToRead(String cid, List<String> localids, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = AIMServer.member(cid, manager.user);
            if (manager.checkOnline() != null || conv == null || localids == null) {
                listener.OnFailure(new AIMError(AIMServer.ERROR_NOT_FOUND, "cannot read in " + cid));
                return;
            }
            int last = -1;
            for (int i = 0; i < conv.messages.size(); i++) {
                if (localids.contains(conv.messages.get(i).localid)) {
                    last = i;
                }
            }
            int after = 0;
            for (AIMMessage message : conv.messages.subList(last + 1, conv.messages.size())) {
                after += message.sender.equals(manager.user) ? 0 : 1;
            }
            Integer unread = manager.unread.get(cid);
            if (unread != null && after < unread) {
                manager.unread.put(cid, after);
            }
            listener.OnSuccess();
        }
    }

    /** Deletes messages on the user's side only; the user's listeners are told which. */
    public void DeleteLocalMessage(String cid, List<String> localids, AIMCompleteListener listener) {
        List<AIMMessage> removed = new ArrayList<>();
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = AIMServer.member(cid, manager.user);
            if (manager.checkOnline() != null || conv == null || localids == null) {
                listener.OnFailure(new AIMError(AIMServer.ERROR_NOT_FOUND, "cannot delete in " + cid));
                return;
            }
            for (AIMMessage message : conv.messages) {
                if (localids.contains(message.localid) && manager.deleted.add(message.localid)) {
                    removed.add(manager.view(message));
                }
            }
            listener.OnSuccess();
        }
        if (!removed.isEmpty()) {
            for (AIMMsgListener l : manager.msgListeners) {
                l.OnRemovedMessages(removed);
            }
        }
    }

    /** The sender takes back a message; every member sees it changed to recalled. */
    public void RecallMessage(String cid, String mid, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = AIMServer.member(cid, manager.user);
            AIMMessage message = null;
            for (AIMMessage m : conv == null ? new ArrayList<AIMMessage>() : conv.messages) {
                if (m.mid.equals(mid)) {
                    message = m;
                }
            }
            if (manager.checkOnline() != null || message == null || !message.sender.equals(manager.user)) {
                listener.OnFailure(new AIMError(AIMServer.ERROR_NOT_ALLOWED, "cannot recall " + mid));
                return;
            }
            message.recalled = true;
            listener.OnSuccess();
            notifyMembers(conv, message, false);
        }
    }

    /** Sets local fields on the user's messages (by local id); others do not see them. */
    public void UpdateLocalExtension(ArrayList<AIMMsgLocalExtensionUpdateInfo> infos, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMError error = manager.checkOnline();
            if (error != null || infos == null) {
                listener.OnFailure(error != null ? error : new AIMError(AIMServer.ERROR_PARAM, "nothing to update"));
                return;
            }
            for (AIMMsgLocalExtensionUpdateInfo info : infos) {
                HashMap<String, String> local = manager.localExtensions.get(info.localid);
                if (local == null) {
                    local = new HashMap<>();
                    manager.localExtensions.put(info.localid, local);
                }
                if (info.extension != null) {
                    local.putAll(info.extension);
                }
            }
            listener.OnSuccess();
        }
    }

    /** Tells the members (but not the sender of a new message) about a new or changed message. */
    private static void notifyMembers(AIMServer.Conv conv, AIMMessage message, boolean added) {
        List<AIMUserId> members = new ArrayList<>(conv.members.keySet());
        for (AIMUserId member : members) {
            AIMManager other = AIMManager.of(member);
            if (other != null && !(added && member.equals(message.sender))) {
                other.onMessage(message, added);
            }
        }
    }
}
