/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: told about changes to the
 * groups the signed-in user is in (each changed group as that user sees it) and to their members. */
package com.alibaba.android.ark;

import java.util.List;

public interface AIMGroupListener {
    void OnTitleChanged(List<AIMConversation> groups);

    void OnIconChanged(List<AIMConversation> groups);

    void OnMemberCountChanged(List<AIMConversation> groups);

    void OnOwnerChanged(List<AIMConversation> groups);

    void OnDismissed(List<String> cids);

    /** The user was removed from these groups by their owner. */
    void OnKicked(List<String> cids);

    void OnMembersAdded(String cid, List<AIMGroupMember> members);

    void OnMembersRemoved(String cid, List<AIMGroupMember> members);
}
