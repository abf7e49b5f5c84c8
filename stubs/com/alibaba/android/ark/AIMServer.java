/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: the in-process cloud,
 * holding every conversation with its members and messages. All calls of the stand-in run under LOCK. */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AIMServer {
    static final Object LOCK = new Object();
    static final int ERROR_PARAM = 1;
    static final int ERROR_NOT_FOUND = 2;
    static final int ERROR_NOT_ALLOWED = 3;
    static final int ERROR_NOT_LOGGED_IN = 4;

    static final Map<String, Conv> convs = new HashMap<>();
    private static long sequence;

    private AIMServer() {
    }

    static String nextId(String prefix) {
        return prefix + System.currentTimeMillis() + "-" + (++sequence);
    }

    /** A conversation the user is in, or null. */
    static Conv member(String cid, AIMUserId user) {
        Conv conv = cid == null ? null : convs.get(cid);
        return conv != null && !conv.dismissed && conv.members.containsKey(user) ? conv : null;
    }

    static final class Conv {
        final String cid;
        final int type;
        final String bizType;
        final HashMap<String, String> ext;
        final LinkedHashMap<AIMUserId, AIMGroupMember> members = new LinkedHashMap<>();
        final List<AIMMessage> messages = new ArrayList<>();
        AIMUserId owner;
        String title = "";
        String icon = "";
        long modifyTime = System.currentTimeMillis();
        boolean dismissed;

        Conv(String cid, int type, String bizType, HashMap<String, String> ext) {
            this.cid = cid;
            this.type = type;
            this.bizType = bizType;
            this.ext = ext == null ? new HashMap<String, String>() : ext;
        }

        void add(AIMUserId user, String nick) {
            members.put(user, new AIMGroupMember(user, nick == null ? user.uid : nick));
            modifyTime = System.currentTimeMillis();
        }
    }
}
