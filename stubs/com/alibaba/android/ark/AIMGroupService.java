/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: group conversations. Any
 * member may add members or change the title and icon; only the owner removes members or dismisses the group. */
package com.alibaba.android.ark;

import java.util.ArrayList;

public class AIMGroupService {
    private final AIMManager manager;

    AIMGroupService(AIMManager manager) {
        this.manager = manager;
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
            }
        }
    }

    public void RemoveMembers(AIMGroupMemberUpdate update, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(update == null ? null : update.cid, true, listener);
            if (conv != null) {
                for (AIMGroupMember member : update.members) {
                    if (!member.uid.equals(manager.user)) {
                        conv.members.remove(member.uid);
                    }
                }
                listener.OnSuccess();
            }
        }
    }

    public void Dismiss(String cid, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(cid, true, listener);
            if (conv != null) {
                conv.dismissed = true;
                listener.OnSuccess();
            }
        }
    }

    /** The user leaves; an owner who leaves hands the group to the next member. */
    public void Leave(AIMGroupLeave leave, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMServer.Conv conv = group(leave == null ? null : leave.cid, false, listener);
            if (conv != null) {
                conv.members.remove(manager.user);
                if (manager.user.equals(conv.owner)) {
                    conv.owner = conv.members.isEmpty() ? null : conv.members.keySet().iterator().next();
                }
                listener.OnSuccess();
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
