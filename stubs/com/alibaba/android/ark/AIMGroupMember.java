/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: a member of a conversation and the name shown for him. */
package com.alibaba.android.ark;

public class AIMGroupMember {
    public final AIMUserId uid;
    public final String nick;

    public AIMGroupMember(AIMUserId uid, String nick) {
        this.uid = uid;
        this.nick = nick;
    }
}
