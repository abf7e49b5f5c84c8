/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark): a small in-process IM cloud (AIMServer)
 * that keeps users, conversations (one-to-one and groups) and messages. AIMManager.login(user) signs a user in
 * and gives the services that act as that user; a message sent in a conversation reaches the AIMMsgListener
 * of every other member who is signed in (and stays in the conversation for the rest), so two users signed
 * in on this machine can talk. Calls answer at once, on the calling thread. */
package com.alibaba.android.ark;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AIMManager {
    private static final Map<AIMUserId, AIMManager> managers = new HashMap<>();

    final AIMUserId user;
    boolean online;
    String activeCid = "";
    final Set<String> hidden = new HashSet<>();
    final Map<String, String> drafts = new HashMap<>();
    final Map<String, Integer> unread = new HashMap<>();
    /** Local fields set on messages, by local id. */
    final Map<String, HashMap<String, String>> localExtensions = new HashMap<>();
    /** Messages this user failed to send, by local id. */
    final Map<String, AIMMessage> failed = new HashMap<>();
    final List<AIMMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    final List<AIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    /** Messages this user deleted on his side, by local id. */
    final Set<String> deleted = new HashSet<>();
    private final AIMConvService convService = new AIMConvService(this);
    private final AIMMsgService msgService = new AIMMsgService(this);
    private final AIMGroupService groupService = new AIMGroupService(this);
    private final AIMMediaService mediaService = new AIMMediaService();

    private AIMManager(AIMUserId user) {
        this.user = user;
    }

    /** Signs the user in; his conversations, drafts and unread counts are kept from earlier sign-ins. */
    public static AIMManager login(AIMUserId user) {
        synchronized (AIMServer.LOCK) {
            AIMManager manager = managers.get(user);
            if (manager == null) {
                manager = new AIMManager(user);
                managers.put(user, manager);
            }
            manager.online = true;
            return manager;
        }
    }

    public void logout() {
        synchronized (AIMServer.LOCK) {
            online = false;
        }
    }

    public AIMUserId getUserId() {
        return user;
    }

    public AIMConvService getConvService() {
        return convService;
    }

    public AIMMsgService getMsgService() {
        return msgService;
    }

    public AIMGroupService getGroupService() {
        return groupService;
    }

    public AIMMediaService getMediaService() {
        return mediaService;
    }

    static AIMManager of(AIMUserId user) {
        return managers.get(user);
    }

    AIMError checkOnline() {
        return online ? null : new AIMError(AIMServer.ERROR_NOT_LOGGED_IN, "not logged in");
    }

    AIMMessage view(AIMMessage message) {
        return message.copyFor(localExtensions.get(message.localid));
    }

    /** This user's view of a conversation. */
    AIMConversation view(AIMServer.Conv conv) {
        AIMConversation c = new AIMConversation();
        c.cid = conv.cid;
        c.type = conv.type;
        c.bizType = conv.bizType;
        c.title = conv.title;
        c.icon = conv.icon;
        c.ext = new HashMap<>(conv.ext);
        c.owner = conv.owner;
        c.userids = new java.util.ArrayList<>(conv.members.keySet());
        c.draft = drafts.containsKey(conv.cid) ? drafts.get(conv.cid) : "";
        c.redPoint = unread.containsKey(conv.cid) ? unread.get(conv.cid) : 0;
        c.modifyTime = conv.modifyTime;
        c.lastMsg = conv.messages.isEmpty() ? null : view(conv.messages.get(conv.messages.size() - 1));
        return c;
    }

    /** A message arrived in (added) or changed in a conversation this user is in. */
    void onMessage(AIMMessage message, boolean added) {
        if (added && !message.sender.equals(user)) {
            hidden.remove(message.cid);
            if (!message.cid.equals(activeCid)) {
                unread.put(message.cid, (unread.containsKey(message.cid) ? unread.get(message.cid) : 0) + 1);
            }
        }
        if (!online) {
            return;
        }
        List<AIMMessage> list = java.util.Collections.singletonList(view(message));
        for (AIMMsgListener listener : msgListeners) {
            if (added) {
                listener.OnAddedMessages(list);
            } else {
                listener.OnChangedMessages(list);
            }
        }
    }
}
