/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: what a group conversation is made of; the creator joins it as its owner. */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.HashMap;

public class AIMGroupCreateGroupConvParam {
    public final ArrayList<AIMGroupMember> members;
    public final String title;
    public final String icon;
    public final String bizType;
    public final String creatorNick;
    public final HashMap<String, String> ext;

    public AIMGroupCreateGroupConvParam(ArrayList<AIMGroupMember> members, String title, String icon, String bizType,
            String creatorNick, HashMap<String, String> ext) {
        this.members = members;
        this.title = title;
        this.icon = icon;
        this.bizType = bizType;
        this.creatorNick = creatorNick;
        this.ext = ext;
    }
}
