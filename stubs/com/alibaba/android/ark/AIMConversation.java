/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: a conversation as one
 * signed-in user sees it (his draft and unread count included). */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.HashMap;

public class AIMConversation {
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_GROUP = 2;

    public String cid;
    public int type;
    public String bizType;
    public String title;
    public String icon;
    public HashMap<String, String> ext;
    public AIMUserId owner;
    public ArrayList<AIMUserId> userids;
    public String draft;
    public int redPoint;
    public long modifyTime;
    public AIMMessage lastMsg;
}
