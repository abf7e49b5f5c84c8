/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: one message of a
 * conversation. The content type and content are the sender's own (text, or JSON of an image, sound, place). */
package com.alibaba.android.ark;

import java.util.HashMap;

public class AIMMessage {
    public final String cid;
    public final String localid;
    public final AIMUserId sender;
    public final int contentType;
    public final String content;
    public final HashMap<String, String> extension;
    public String mid = "";
    public long createdAt;
    public boolean recalled;
    public boolean failed;
    public HashMap<String, String> localExtension = new HashMap<>();

    AIMMessage(String cid, String localid, AIMUserId sender, int contentType, String content, HashMap<String, String> extension) {
        this.cid = cid;
        this.localid = localid;
        this.sender = sender;
        this.contentType = contentType;
        this.content = content;
        this.extension = extension == null ? new HashMap<String, String>() : extension;
    }

    /** The copy a user sees, with that user's local fields. */
    AIMMessage copyFor(HashMap<String, String> local) {
        AIMMessage copy = new AIMMessage(cid, localid, sender, contentType, content, extension);
        copy.mid = mid;
        copy.createdAt = createdAt;
        copy.recalled = recalled;
        copy.failed = failed;
        if (local != null) {
            copy.localExtension.putAll(local);
        }
        return copy;
    }
}
