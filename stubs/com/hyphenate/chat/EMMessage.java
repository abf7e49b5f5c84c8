/* Stand-in for the IM cloud SDK (com.hyphenate): one chat message. A sent message is stored in the sender's
 * conversation; its receiver gets a copy with the same id. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Messages exist only in memory and reach their receiver through the in-process cloud, where the
 * SDK sends them over the network.
 */
public class EMMessage {
    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String msgId;
    private final String to;
    private final EMMessageBody body;
    private final Map<String, String> attributes = new HashMap<>();
    private String from;
    private long msgTime;
    private long localTime;
    private volatile boolean unread;
    private volatile Status status = Status.CREATE;
    private EMCallBack callback;

    private EMMessage(String msgId, String to, EMMessageBody body) {
        this.msgId = msgId;
        this.to = to;
        this.body = body;
        msgTime = localTime = System.currentTimeMillis();
    }

    private static EMMessage create(String to, EMMessageBody body) {
        return new EMMessage(System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet(), to, body);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return create(to, new EMTextMessageBody(content));
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return create(to, new EMVoiceMessageBody(filePath, timeLength));
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return create(to, new EMLocationMessageBody(address, latitude, longitude));
    }

    /** The receiver's copy: same id, body, times and attributes, unread and received. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(msgId, to, body);
        copy.from = from;
        copy.msgTime = msgTime;
        copy.attributes.putAll(attributes);
        copy.unread = true;
        copy.status = Status.SUCCESS;
        return copy;
    }

    void setFrom(String from) {
        this.from = from;
        msgTime = System.currentTimeMillis();
    }

    /**
     * The status callback runs at once on the thread that changes the status, inside sendMessage,
     * while the SDK calls it later from its own threads; progress here is always 0 with "sending".
     */
    void setStatus(Status status, int code, String error) {
        this.status = status;
        EMCallBack cb = callback;
        if (cb == null) {
            return;
        }
        if (status == Status.SUCCESS) {
            cb.onSuccess();
        } else if (status == Status.FAIL) {
            cb.onError(code, error);
        } else if (status == Status.INPROGRESS) {
            cb.onProgress(0, "sending");
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long localTime() {
        return localTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Status status() {
        return status;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", body:" + body + ", attributes:" + attributes + "}";
    }
}
