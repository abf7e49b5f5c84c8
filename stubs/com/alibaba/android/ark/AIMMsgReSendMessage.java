/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: a message that failed, to send again. */
package com.alibaba.android.ark;

import java.util.HashMap;

public class AIMMsgReSendMessage {
    public final String cid;
    public final String localid;
    public final HashMap<String, String> callbackContext;

    public AIMMsgReSendMessage(String cid, String localid, HashMap<String, String> callbackContext) {
        this.cid = cid;
        this.localid = localid;
        this.callbackContext = callbackContext;
    }
}
