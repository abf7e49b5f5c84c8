/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: members to add to or remove from a group. */
package com.alibaba.android.ark;

import java.util.ArrayList;

public class AIMGroupMemberUpdate {
    public final String operatorNick;
    public final String cid;
    public final ArrayList<AIMGroupMember> members;

    public AIMGroupMemberUpdate(String operatorNick, String cid, ArrayList<AIMGroupMember> members) {
        this.operatorNick = operatorNick;
        this.cid = cid;
        this.members = members;
    }
}
