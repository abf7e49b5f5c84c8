/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: local fields to set on a message; they stay on this user's side. */
package com.alibaba.android.ark;

import java.util.HashMap;

public class AIMMsgLocalExtensionUpdateInfo {
    public final String cid;
    public final String localid;
    public final HashMap<String, String> extension;

    public AIMMsgLocalExtensionUpdateInfo(String cid, String localid, HashMap<String, String> extension) {
        this.cid = cid;
        this.localid = localid;
        this.extension = extension;
    }
}
