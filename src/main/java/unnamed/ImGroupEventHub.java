/*
 * Singleton listener for the IM cloud's group events that forwards each event to every listener in
 * the static sets b (group changes) and c (member changes). Group lists are first mapped through
 * the conversation cache, which refreshes the cached objects. Dismiss and kick ids pass through
 * unchanged, and member events are wrapped with their conversation id by ImGroupMemberInfo.a.
 */
package unnamed;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMGroupListener;
import com.alibaba.android.ark.AIMGroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Hands the IM cloud's group events on to the group listeners (b) and the member listeners (c). */
public final class ImGroupEventHub implements AIMGroupListener {

    static final ImGroupEventHub a = new ImGroupEventHub();
    /**
     * Copy-on-write sets let listeners be added or removed while an event is being delivered; a
     * listener added twice is kept once.
     */
    public static final Set<ImGroupChangeListener> b = new CopyOnWriteArraySet<>();
    public static final Set<ImGroupMemberChangeListener> c = new CopyOnWriteArraySet<>();

    private ImGroupEventHub() {
    }

    /**
     * Called once per listener, so with three listeners the cache is refreshed three times and
     * each listener gets its own list.
     */
    private static List<ImConversation> groups(List<AIMConversation> list) {
        List<ImConversation> groups = new ArrayList<>();
        for (AIMConversation conversation : list) {
            groups.add(ImService.a().c.a(conversation));
        }
        return groups;
    }

    @Override
    public void OnTitleChanged(List<AIMConversation> list) {
        for (ImGroupChangeListener l : b) {
            l.OnTitleChanged(groups(list));
        }
    }

    @Override
    public void OnIconChanged(List<AIMConversation> list) {
        for (ImGroupChangeListener l : b) {
            l.OnIconChanged(groups(list));
        }
    }

    @Override
    public void OnMemberCountChanged(List<AIMConversation> list) {
        for (ImGroupChangeListener l : b) {
            l.OnMemberCountChanged(groups(list));
        }
    }

    @Override
    public void OnOwnerChanged(List<AIMConversation> list) {
        for (ImGroupChangeListener l : b) {
            l.OnOwnerChanged(groups(list));
        }
    }

    @Override
    public void OnDismissed(List<String> cids) {
        for (ImGroupChangeListener l : b) {
            l.OnDismissed(cids);
        }
    }

    @Override
    public void OnKicked(List<String> cids) {
        for (ImGroupChangeListener l : b) {
            l.OnKicked(cids);
        }
    }

    @Override
    public void OnMembersAdded(String cid, List<AIMGroupMember> members) {
        for (ImGroupMemberChangeListener l : c) {
            // The member info is also built anew for each listener.
            l.OnAdded(ImGroupMemberInfo.a(cid, members));
        }
    }

    @Override
    public void OnMembersRemoved(String cid, List<AIMGroupMember> members) {
        for (ImGroupMemberChangeListener l : c) {
            l.OnRemoved(ImGroupMemberInfo.a(cid, members));
        }
    }
}
