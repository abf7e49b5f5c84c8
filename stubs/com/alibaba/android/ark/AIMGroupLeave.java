/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: the signed-in user leaving a group. */
package com.alibaba.android.ark;

public class AIMGroupLeave {
    public final String operatorNick;
    public final String cid;

    public AIMGroupLeave(String operatorNick, String cid) {
        this.operatorNick = operatorNick;
        this.cid = cid;
    }
}
