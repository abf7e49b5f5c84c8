package unnamed;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMGroupListener;
import com.alibaba.android.ark.AIMGroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Hands the IM cloud's group events on to the group listeners (b) and the member listeners (c). */
public final class ax implements AIMGroupListener {

    static final ax a = new ax();
    public static final Set<bj> b = new CopyOnWriteArraySet<>();
    public static final Set<bm> c = new CopyOnWriteArraySet<>();

    private ax() {
    }

    private static List<bp> groups(List<AIMConversation> list) {
        List<bp> groups = new ArrayList<>();
        for (AIMConversation conversation : list) {
            groups.add(ImService.a().c.a(conversation));
        }
        return groups;
    }

    @Override
    public void OnTitleChanged(List<AIMConversation> list) {
        for (bj l : b) {
            l.OnTitleChanged(groups(list));
        }
    }

    @Override
    public void OnIconChanged(List<AIMConversation> list) {
        for (bj l : b) {
            l.OnIconChanged(groups(list));
        }
    }

    @Override
    public void OnMemberCountChanged(List<AIMConversation> list) {
        for (bj l : b) {
            l.OnMemberCountChanged(groups(list));
        }
    }

    @Override
    public void OnOwnerChanged(List<AIMConversation> list) {
        for (bj l : b) {
            l.OnOwnerChanged(groups(list));
        }
    }

    @Override
    public void OnDismissed(List<String> cids) {
        for (bj l : b) {
            l.OnDismissed(cids);
        }
    }

    @Override
    public void OnKicked(List<String> cids) {
        for (bj l : b) {
            l.OnKicked(cids);
        }
    }

    @Override
    public void OnMembersAdded(String cid, List<AIMGroupMember> members) {
        for (bm l : c) {
            l.OnAdded(au.a(cid, members));
        }
    }

    @Override
    public void OnMembersRemoved(String cid, List<AIMGroupMember> members) {
        for (bm l : c) {
            l.OnRemoved(au.a(cid, members));
        }
    }
}
