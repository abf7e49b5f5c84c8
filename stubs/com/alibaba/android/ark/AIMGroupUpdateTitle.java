/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: a new title for a group. */
package com.alibaba.android.ark;

public class AIMGroupUpdateTitle {
    public final String operatorNick;
    public final String cid;
    public final String title;

    public AIMGroupUpdateTitle(String operatorNick, String cid, String title) {
        this.operatorNick = operatorNick;
        this.cid = cid;
        this.title = title;
    }
}
