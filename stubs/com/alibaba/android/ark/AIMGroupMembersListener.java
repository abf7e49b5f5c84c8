/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: receives group members (all, one page, or the ones just added). */
package com.alibaba.android.ark;

import java.util.ArrayList;

public interface AIMGroupMembersListener {
    void OnSuccess(ArrayList<AIMGroupMember> members);

    void OnFailure(AIMError error);
}
