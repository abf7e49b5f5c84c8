/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: the signed-in user's
 * conversations. */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AIMConvService {
    private final AIMManager manager;

    AIMConvService(AIMManager manager) {
        this.manager = manager;
    }

    /** Finds or makes the one-to-one conversation of the two users under the business type. */
    public void CreateSingleConversation(AIMConvCreateSingleConvParam param, AIMConversationListener listener,
            HashMap<String, String> userData) {
        synchronized (AIMServer.LOCK) {
            AIMError error = manager.checkOnline();
            if (error == null && (param == null || param.uids == null || param.uids.size() != 2
                    || !param.uids.contains(manager.user) || param.bizType == null)) {
                error = new AIMError(AIMServer.ERROR_PARAM, "two users, one of them the signed-in user, are needed");
            }
            if (error != null) {
                listener.OnFailure(error);
                return;
            }
            List<String> ids = new ArrayList<>();
            for (AIMUserId uid : param.uids) {
                ids.add(uid.toString());
            }
            Collections.sort(ids);
            String cid = param.bizType + ":" + ids.get(0) + ":" + ids.get(1);
            AIMServer.Conv conv = AIMServer.convs.get(cid);
            if (conv == null) {
                conv = new AIMServer.Conv(cid, AIMConversation.TYPE_SINGLE, param.bizType, param.ext);
                for (AIMUserId uid : param.uids) {
                    conv.add(uid, null);
                }
                AIMServer.convs.put(cid, conv);
            }
            manager.hidden.remove(cid);
            listener.OnSuccess(manager.view(conv));
        }
    }

    /** A conversation the user is in, hidden or not. */
    public void GetConversation(String cid, AIMConversationListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMError error = check(cid);
            if (error != null) {
                listener.OnFailure(error);
                return;
            }
            listener.OnSuccess(manager.view(AIMServer.convs.get(cid)));
        }
    }

    /** Takes the conversation off the user's list until a new message comes in it. */
    public void Hide(String cid, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMError error = check(cid);
            if (error != null) {
                listener.OnFailure(error);
                return;
            }
            manager.hidden.add(cid);
            listener.OnSuccess();
        }
    }

    /** The conversation on screen ("" for none): its messages count as read. */
    public void SetActiveCid(String cid) {
        synchronized (AIMServer.LOCK) {
            manager.activeCid = cid == null ? "" : cid;
            manager.unread.remove(manager.activeCid);
        }
    }

    public void UpdateDraftMessage(String cid, String draft, AIMCompleteListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMError error = check(cid);
            if (error != null) {
                listener.OnFailure(error);
                return;
            }
            manager.drafts.put(cid, draft == null ? "" : draft);
            listener.OnSuccess();
        }
    }

    /** Up to count of the user's shown conversations, newest first, after startCid ("" from the top). */
    public void ListLocalConversationsWithCid(String startCid, int count, AIMConversationListListener listener) {
        synchronized (AIMServer.LOCK) {
            AIMError error = manager.checkOnline();
            if (error != null) {
                listener.OnFailure(error);
                return;
            }
            List<AIMServer.Conv> mine = new ArrayList<>();
            for (AIMServer.Conv conv : AIMServer.convs.values()) {
                if (AIMServer.member(conv.cid, manager.user) != null && !manager.hidden.contains(conv.cid)) {
                    mine.add(conv);
                }
            }
            Collections.sort(mine, new Comparator<AIMServer.Conv>() {
                @Override
                public int compare(AIMServer.Conv a, AIMServer.Conv b) {
                    return Long.compare(b.modifyTime, a.modifyTime);
                }
            });
            int from = 0;
            if (startCid != null && !startCid.isEmpty()) {
                from = mine.size();
                for (int i = 0; i < mine.size(); i++) {
                    if (mine.get(i).cid.equals(startCid)) {
                        from = i + 1;
                    }
                }
            }
            ArrayList<AIMConversation> page = new ArrayList<>();
            for (int i = from; i < mine.size() && page.size() < count; i++) {
                page.add(manager.view(mine.get(i)));
            }
            listener.OnSuccess(page);
        }
    }

    private AIMError check(String cid) {
        AIMError error = manager.checkOnline();
        if (error == null && AIMServer.member(cid, manager.user) == null) {
            error = new AIMError(AIMServer.ERROR_NOT_FOUND, "no such conversation: " + cid);
        }
        return error;
    }
}
