/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: group conversations. Any
 * member may add members or change the title and icon; only the owner removes members or dismisses the group.
 * The members signed in hear of each change through their AIMGroupListener. */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AIMGroupService {
    private final AIMManager manager;

    AIMGroupService(AIMManager manager) {
        this.manager = manager;
    }

    public void AddGroupListener(AIMGroupListener listener) {
        if (listener != null && !manager.groupListeners.contains(listener)) {
            manager.groupListeners.add(listener);
        }
    }

    public void RemoveGroupListener(AIMGroupListener listener) {
        manager.groupListeners.remove(listener);
    }

    public void CreateGroupConversation(AIMGroupCreateGroupConvParam param, AIMConversationListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMError error = manager.checkOnline();
            if (error == null && (param == null || param.bizType == null)) {
                error = new AIMError(AIMServer.ERROR_PARAM, "bizType is needed");
            }
            if (error != null) {
                listener.OnFailure(error);
                return;
            }
            AIMServer.Conv conv = new AIMServer.Conv(AIMServer.nextId("group-"), AIMConversation.TYPE_GROUP, param.bizType, param.ext);
            conv.owner = manager.user;
            conv.title = param.title == null ? "" : param.title;
            conv.icon = param.icon == null ? "" : param.icon;
            conv.add(manager.user, param.creatorNick);
            if (param.members != null) {
                for (AIMGroupMember member : param.members) {
                    conv.add(member.uid, member.nick);
                }
            }
            AIMServer.convs.put(conv.cid, conv);
            listener.OnSuccess(manager.view(conv));
        }
    }

    public void AddMembers(AIMGroupMemberUpdate update, AIMGroupMembersListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(update == null ? null : update.cid, false, listener);
            if (conv != null) {
                ArrayList<AIMGroupMember> added = new ArrayList<>();
                for (AIMGroupMember member : update.members) {
                    if (!conv.members.containsKey(member.uid)) {
                        conv.add(member.uid, member.nick);
                        added.add(conv.members.get(member.uid));
                    }
                }
                listener.OnSuccess(added);
                if (!added.isEmpty()) {
                    notify(conv, EVENT_ADDED, added);
                }
            }
        }
    }

    public void RemoveMembers(AIMGroupMemberUpdate update, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(update == null ? null : update.cid, true, listener);
            if (conv != null) {
                ArrayList<AIMGroupMember> removed = new ArrayList<>();
                for (AIMGroupMember member : update.members) {
                    if (!member.uid.equals(manager.user) && conv.members.containsKey(member.uid)) {
                        removed.add(conv.members.remove(member.uid));
                    }
                }
                listener.OnSuccess();
                if (!removed.isEmpty()) {
                    notify(conv, EVENT_REMOVED, removed);
                    for (AIMGroupMember member : removed) {
                        AIMManager kicked = AIMManager.of(member.uid);
                        if (kicked != null && kicked.online) {
                            for (AIMGroupListener l : kicked.groupListeners) {
                                l.OnKicked(Collections.singletonList(conv.cid));
                            }
                        }
                    }
                }
            }
        }
    }

    public void Dismiss(String cid, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(cid, true, listener);
            if (conv != null) {
                listener.OnSuccess();
                notify(conv, EVENT_DISMISSED, null);
                conv.dismissed = true;
            }
        }
    }

    /** The user leaves; an owner who leaves hands the group to the next member. */
    public void Leave(AIMGroupLeave leave, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(leave == null ? null : leave.cid, false, listener);
            if (conv != null) {
                AIMGroupMember left = conv.members.remove(manager.user);
                boolean owner = manager.user.equals(conv.owner);
                if (owner) {
                    conv.owner = conv.members.isEmpty() ? null : conv.members.keySet().iterator().next();
                }
                listener.OnSuccess();
                notify(conv, EVENT_REMOVED, Collections.singletonList(left));
                if (owner) {
                    notify(conv, EVENT_OWNER, null);
                }
            }
        }
    }

    public void UpdateDefaultTitle(AIMGroupUpdateTitle update, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(update == null ? null : update.cid, false, listener);
            if (conv != null) {
                conv.title = update.title == null ? "" : update.title;
                conv.modifyTime = System.currentTimeMillis();
                listener.OnSuccess();
                notify(conv, EVENT_TITLE, null);
            }
        }
    }

    public void UpdateIcon(AIMGroupUpdateIcon update, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(update == null ? null : update.cid, false, listener);
            if (conv != null) {
                conv.icon = update.icon == null ? "" : update.icon;
                conv.modifyTime = System.currentTimeMillis();
                listener.OnSuccess();
                notify(conv, EVENT_ICON, null);
            }
        }
    }

    public void ListAllMembers(String cid, AIMGroupMembersListener listener) {
        ListLocalMembers(cid, 0, Integer.MAX_VALUE, listener);
    }

    /** count members from position offset, in the order they joined. */
    public void ListLocalMembers(String cid, long offset, long count, AIMGroupMembersListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(cid, false, listener);
            if (conv != null) {
                ArrayList<AIMGroupMember> all = new ArrayList<>(conv.members.values());
                int from = (int) Math.min(Math.max(0, offset), all.size());
                int to = (int) Math.min(all.size(), from + Math.max(0, count));
                listener.OnSuccess(new ArrayList<>(all.subList(from, to)));
            }
        }
    }

    private static final int EVENT_TITLE = 0;
    private static final int EVENT_ICON = 1;
    private static final int EVENT_OWNER = 2;
    private static final int EVENT_DISMISSED = 3;
    private static final int EVENT_ADDED = 4;
    private static final int EVENT_REMOVED = 5;

    /** Tells every signed-in member of the group about a change (a member change also changes the count). */
    private static void notify(AIMServer.Conv conv, int event, List<AIMGroupMember> members) {
        for (AIMUserId uid : new ArrayList<>(conv.members.keySet())) {
            AIMManager member = AIMManager.of(uid);
            if (member == null || !member.online) {
                continue;
            }
            List<AIMConversation> groups = Collections.singletonList(member.view(conv));
            for (AIMGroupListener l : member.groupListeners) {
                if (event == EVENT_TITLE) {
                    l.OnTitleChanged(groups);
                } else if (event == EVENT_ICON) {
                    l.OnIconChanged(groups);
                } else if (event == EVENT_OWNER) {
                    l.OnOwnerChanged(groups);
                } else if (event == EVENT_DISMISSED) {
                    l.OnDismissed(Collections.singletonList(conv.cid));
                } else {
                    if (event == EVENT_ADDED) {
                        l.OnMembersAdded(conv.cid, members);
                    } else {
                        l.OnMembersRemoved(conv.cid, members);
                    }
                    l.OnMemberCountChanged(groups);
                }
            }
        }
    }

    /** The group the user is in (as owner when ownerOnly), or null after failing the listener. */
    private AIMServer.Conv group(String cid, boolean ownerOnly, Object listener) {
        AIMError error = manager.checkOnline();
        AIMServer.Conv conv = AIMServer.member(cid, manager.user);
        if (error == null && (conv == null || conv.type != AIMConversation.TYPE_GROUP)) {
            error = new AIMError(AIMServer.ERROR_NOT_FOUND, "not in group " + cid);
        } else if (error == null && ownerOnly && !manager.user.equals(conv.owner)) {
            error = new AIMError(AIMServer.ERROR_NOT_ALLOWED, "only the owner may do this");
        }
        if (error == null) {
            return conv;
        }
        if (listener instanceof AIMCompleteListener) {
            ((AIMCompleteListener) listener).OnFailure(error);
        } else {
            ((AIMGroupMembersListener) listener).OnFailure(error);
        }
        return null;
    }
}
