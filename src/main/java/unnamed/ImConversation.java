/*
 * Wraps an IM cloud conversation for the app. The constructor and a(AIMConversation) copy the
 * unread count, draft and last message out of the cloud object, and a() turns it into JSON for the
 * script side. Message calls (list, read, delete, send) go through the message service in j.d;
 * when it is null they fail with code -4 instead of calling the cloud. Listing records each
 * message's cloud id under its local id in k.
 */
package unnamed;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgListListener;
import com.alibaba.android.ark.AIMMsgSendListener;
import com.alibaba.android.ark.AIMUserId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A conversation as the app keeps it: a id, f unread count, g draft, h last message, j the cloud's
 * services, k the cloud ids of its messages by local id. Its calls act on it through the cloud.
 */
public class ImConversation {

    public final String a;
    public int f;
    public String g;
    public ImMessage h;
    public final ImCloudServices j;
    public final Map<String, String> k = new ConcurrentHashMap<>();
    private AIMConversation conversation;

    ImConversation(AIMConversation conversation, ImCloudServices services) {
        a = conversation.cid;
        j = services;
        a(conversation);
    }

    /**
     * Runs again whenever the cache sees a fresher copy of the same conversation, replacing all
     * three copied fields; h becomes null when the cloud has no last message.
     */
    void a(AIMConversation fresh) {
        conversation = fresh;
        f = fresh.redPoint;
        g = fresh.draft;
        h = fresh.lastMsg == null ? null : new ImMessage(fresh.lastMsg);
    }

    public JSONObject a() {
        JSONObject json = new JSONObject();
        // A JSON error is only logged, so the caller may get a partly filled object.
        try {
            json.put("cid", a);
            json.put("type", conversation.type);
            json.put("bizType", conversation.bizType);
            json.put("title", conversation.title);
            json.put("icon", conversation.icon);
            json.put("extension", new JSONObject(conversation.ext));
            // A missing owner is written as an empty string rather than null.
            json.put("owner", conversation.owner == null ? "" : conversation.owner.uid);
            JSONArray members = new JSONArray();
            for (AIMUserId uid : conversation.userids) {
                members.put(uid.uid);
            }
            json.put("members", members);
            json.put("unreadCount", f);
            json.put("draft", g);
            json.put("lastMessage", h == null ? null : h.a());
            json.put("modifyTime", conversation.modifyTime);
        } catch (JSONException e) {
            ImLog.b("IMConversation", e.toString());
        }
        return json;
    }

    /** Loads up to count messages before the cursor (a send time; -1 for the newest). */
    public void a(long cursor, int count, final ImMessageListCallback callback) {
        if (j.d == null) {
            callback.a(new ImException(-4, String.format("%s, you are not login.", "listMessages fail")));
            return;
        }
        // A negative cursor becomes Long.MAX_VALUE, so a(-1, 20, cb) asks for the 20 newest
        // messages.
        j.d.ListPreviousMsgs(a, cursor < 0 ? Long.MAX_VALUE : cursor, count, new AIMMsgListListener() {
            @Override
            public void OnSuccess(ArrayList<AIMMessage> messages, boolean hasMore) {
                ArrayList<ImMessage> list = new ArrayList<>();
                for (AIMMessage message : messages) {
                    ImMessage item = new ImMessage(message);
                    // Only messages that carry a cloud id are recorded in k.
                    if (!item.d.isEmpty()) {
                        k.put(item.c, item.d);
                    }
                    list.add(item);
                }
                callback.a(list, hasMore);
            }

            @Override
            public void OnFailure(AIMError error) {
                callback.a(ImException.a(error));
            }
        });
    }

    /** Marks the message and all before it as read. */
    public void a(String messageId, ImCallback callback) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(messageId);
        a(ids, callback, false);
    }

    /** Marks the messages as read, not waiting for the answer. */
    public void a(ArrayList<String> messageIds) {
        a(messageIds, null, false);
    }

    /** Deletes the messages on this user's side. */
    public void a(ArrayList<String> messageIds, ImCallback callback) {
        a(messageIds, callback, true);
    }

    /**
     * Shared body of the read and delete calls; the flag picks both the cloud call and the failure
     * text.
     */
    private void a(ArrayList<String> messageIds, ImCallback callback, boolean delete) {
        String call = delete ? "deleteMessages fail" : "readMessages fail";
        if (j.d == null) {
            // When logged out, the failure goes through ImCompleteListener, so a null callback
            // (the fire-and-forget read) only gets it logged.
            new ImCompleteListener(callback).OnFailure(new AIMError(-4, String.format("%s, you are not login.", call)));
        } else if (delete) {
            j.d.DeleteLocalMessage(a, messageIds, new ImCompleteListener(callback));
        } else {
            j.d.UpdateMessageToRead(a, messageIds, new ImCompleteListener(callback));
        }
    }

    /** Sends the content; the operation names the call in the log. */
    public void a(final ImMessageContent content, HashMap<String, String> extension, final ImSendCallback callback, String operation) {
        BizDebugLog.d("paas.im", "IMConversation", operation + ": " + a);
        if (j.d == null) {
            callback.a(new ImException(-4, String.format("%s, you are not login.", operation + " fail")));
            return;
        }
        j.d.SendMessage(a, content.type, content.content(), extension, new AIMMsgSendListener() {
            @Override
            public void OnSuccess(AIMMessage message) {
                // Image, voice and location contents carry a local path. For them a final progress
                // event is posted with the size as both current and total; a 48000-byte file gives
                // 48000 of 48000.
                String path = content instanceof ImImageContent ? ((ImImageContent) content).a
                        : content instanceof ImVoiceContent ? ((ImVoiceContent) content).a : content instanceof ImLocationContent ? ((ImLocationContent) content).a : null;
                if (path != null) {
                    // File.length() is 0 for a missing file, so the event then reads 0 of 0.
                    long size = new File(path).length();
                    ImMessageEventHub.a().a(new ImSendProgress(a, message.localid, size, size));
                }
                new ImSendMessageListener(callback).OnSuccess(message);
            }

            @Override
            public void OnFailure(AIMError error) {
                callback.a(ImException.a(error));
            }
        });
    }

    /** Saves the draft in the cloud and, when it is taken, here. */
    public class a extends ImCompleteListener {

        private final String draft;

        public a(ImCallback callback, String draft) {
            super(callback);
            this.draft = draft;
        }

        @Override
        public void OnSuccess() {
            // The local draft changes only after the cloud confirms; on failure g keeps its old
            // value.
            g = draft;
            super.OnSuccess();
        }
    }
}
