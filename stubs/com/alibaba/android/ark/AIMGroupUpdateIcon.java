/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: a new icon for a group. */
package com.alibaba.android.ark;

public class AIMGroupUpdateIcon {
    public final String operatorNick;
    public final String cid;
    public final String icon;

    public AIMGroupUpdateIcon(String operatorNick, String cid, String icon) {
        this.operatorNick = operatorNick;
        this.cid = cid;
        this.icon = icon;
    }
}
