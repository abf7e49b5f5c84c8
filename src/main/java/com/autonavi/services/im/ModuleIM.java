/*
 * Bridges an instant-messaging client to JavaScript pages: the methods marked with AjxMethod
 * forward login, logout, sending, read marking, deletion and history queries to the ChatManager
 * singleton. SDK events come back to JS as JSON strings through one stored JS function. Every
 * event object has an "actionType" number taken from the IM_ACTION constants, and each message
 * inside an event is flattened by buildMessageJson into one shared shape. The connection listener
 * is registered in the constructor, but nothing reaches JS until setEventListener stores the
 * callback. setEventListener also installs the message listener, and onModuleDestroy detaches both
 * listeners from ChatManager.
 */
package com.autonavi.services.im;

import android.text.TextUtils;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.minimap.connection.RemoteLog;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

import unnamed.OfflineActionLog;

/**
 * The annotation value and MODULE_NAME hold the same string, so keep them equal if either is
 * changed.
 */
@AjxModule("ajx.im")
@KeepName
@KeepPublicClassMembers
public class ModuleIM extends AbstractModule {

    public static final String MODULE_NAME = "ajx.im";
    /**
     * Chat type codes written under "chatType"; buildMessageJson writes 0 for any body that is not
     * text, voice or image.
     */
    private final int IM_CHAT_TYPE_TEXT = 1;
    private final int IM_CHAT_TYPE_VOICE = 2;
    private final int IM_CHAT_TYPE_IMAGE = 3;
    /**
     * Action codes sent under "actionType". Codes 1 to 10 describe login, logout, send, remove and
     * connection outcomes. Codes 100 and 200 carry a whole batch of messages as an array under
     * "msg".
     */
    private final int IM_ACTION_LOGIN_SUCCESSED = 1;
    private final int IM_ACTION_LOGIN_FAILED = 2;
    private final int IM_ACTION_LOGOUT_SUCCESSED = 3;
    private final int IM_ACTION_LOGOUT_FAILED = 4;
    private final int IM_ACTION_MSG_SEND_SUCCESSED = 5;
    private final int IM_ACTION_MSG_SEND_FAILED = 6;
    private final int IM_ACTION_MSG_REMOVE_SUCCESS = 7;
    private final int IM_ACTION_MSG_REMOVE_FAIL = 8;
    private final int IM_ACTION_CONNECTION_FAILED = 9;
    private final int IM_ACTION_CONNECTION_SUCCESSED = 10;
    private final int IM_ACTION_MSG_READ = 100;//消息已读回执：已读某条消息
    private final int IM_ACTION_MSG_RECEIVED = 200;

    /**
     * Keys of the JSON objects sent to JS. Renaming one changes the payload format that every
     * event and every getMessages result uses.
     */
    private final String actionTypeName = "actionType";
    private final String errorDesName = "errorDes";
    private final String msgName = "msg";
    private final String codeName = "code";
    private final String statusName = "status";
    private final String chatTypeName = "chatType";
    private final String contentName = "content";
    private final String msgIdName = "msgId";
    private final String fromIdName = "fromId";
    private final String toIdName = "toId";
    private final String sendTimeName = "sendTime";
    private final String receiveTimeName = "receiveTime";
    private final String isRead = "isRead";

    /**
     * The only JS function that events are delivered to. It is null until setEventListener runs,
     * and each sender checks for null, so events that arrive earlier are dropped for JS even
     * though most are still logged.
     */
    private JsFunctionCallback jsFunctionCallback;
    private EMConnectionListener connectionListener;
    private EMMessageListener messageListener;

    /**
     * Shared by every sendText call. Each outcome is reported with the full message JSON under
     * "msg", so JS can match it by "msgId". Progress updates are ignored.
     */
    private ChatManager.MessageSendCallBack sendCallBack = new ChatManager.MessageSendCallBack() {
        @Override
        public void onSuccess(EMMessage message) {
            try {
                JSONObject rootObject = new JSONObject();
                rootObject.put(actionTypeName, IM_ACTION_MSG_SEND_SUCCESSED);
                rootObject.put(msgName, buildMessageJson(message));
                if (jsFunctionCallback != null) {
                    jsFunctionCallback.callback(rootObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The log line is built after the JS delivery and outside the try, so it is written
            // even when no JS callback is set or the JSON step failed.
            final StringBuilder b = new StringBuilder();
            b.append("state=").append("onSuccess");
            b.append(", message=").append(message.toString());
            RemoteLog.log(3, "IM.MessageSendCallBack", b.toString());
            OfflineActionLog.a();
            new StringBuilder("IM.MessageSendCallBack onSuccess:").append(b.toString());
            OfflineActionLog.d();
        }

        @Override
        public void onError(int code, String error, EMMessage message) {
            try {
                JSONObject rootObject = new JSONObject();
                rootObject.put(actionTypeName, IM_ACTION_MSG_SEND_FAILED);
                // Only the message JSON goes to JS here; the numeric code and error text appear
                // only in the remote log line below.
                rootObject.put(msgName, buildMessageJson(message));
                if (jsFunctionCallback != null) {
                    jsFunctionCallback.callback(rootObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final StringBuilder b = new StringBuilder();
            b.append("state=").append("onError");
            b.append(", code=").append(code);
            b.append(", info=").append(error);
            b.append(", message=").append(message.toString());
            RemoteLog.log(3, "IM.MessageSendCallBack", b.toString());
            OfflineActionLog.a();
            new StringBuilder("IM.MessageSendCallBack jsFunctionCallback:").append(jsFunctionCallback)
                    .append(" onError:").append(b.toString());
            OfflineActionLog.d();
        }

        @Override
        public void onProgress(int i, String s, EMMessage emMessage) {

        }
    };

    /**
     * Flattens one message into the JSON shape used by every event and by getMessages. The body
     * type picks chatType: text gives 1, voice 2, image 3, anything else 0. "receiveTime" is
     * filled from getMsgTime and "sendTime" from localTime. "isRead" is a string and is the
     * inverse of isUnread. "status" is 0 only for Status.SUCCESS and 1 for any other status. For
     * example, an unread voice message that failed to send gives chatType 2, isRead "0" and status
     * 1. If a put throws, the object is returned with only the keys written so far.
     */
    private JSONObject buildMessageJson(EMMessage message) {
        JSONObject msg = new JSONObject();
        try {
            boolean text = message.getBody() instanceof EMTextMessageBody;
            msg.put(chatTypeName, text ? IM_CHAT_TYPE_TEXT : message.getBody() instanceof EMVoiceMessageBody ? IM_CHAT_TYPE_VOICE : message.getBody() instanceof EMImageMessageBody ? IM_CHAT_TYPE_IMAGE : 0);
            msg.put(msgIdName, message.getMsgId());
            msg.put(fromIdName, message.getFrom());
            msg.put(toIdName, message.getTo());
            // A body other than text is sent in its string form.
            msg.put(contentName, text ? ((EMTextMessageBody) (message.getBody())).getMessage() : String.valueOf(message.getBody()));
            msg.put(receiveTimeName, message.getMsgTime());
            msg.put(sendTimeName, message.localTime());
            msg.put(isRead, message.isUnread() ? "0" : "1");
            int msgStatus = 1;
            if (message.status() == EMMessage.Status.SUCCESS) {
                msgStatus = 0;
            }
            msg.put(statusName, msgStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The connection listener is registered as soon as the module is built. onConnected sends
     * action 10, and onDisconnected sends action 9 with the SDK error number under "code".
     */
    public ModuleIM(IAjxContext context) {
        super(context);
        ChatManager.getInstance().addConnectionListener(connectionListener = new EMConnectionListener() {
            @Override
            public void onConnected() {
                try {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put(actionTypeName, IM_ACTION_CONNECTION_SUCCESSED);
                    if (jsFunctionCallback != null) {
                        jsFunctionCallback.callback(rootObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final StringBuilder b = new StringBuilder();
                b.append("state=").append("onConnected");
                RemoteLog.log(3, "IM.ConnectionListener", b.toString());
                OfflineActionLog.a();
                new StringBuilder("IM.ConnectionListener jsFunctionCallback:").append(jsFunctionCallback)
                        .append(" onConnected:").append(b.toString());
                OfflineActionLog.d();
            }

            @Override
            public void onDisconnected(int error) {
                try {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put(actionTypeName, IM_ACTION_CONNECTION_FAILED);
                    rootObject.put(codeName, error);
                    if (jsFunctionCallback != null) {
                        jsFunctionCallback.callback(rootObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final StringBuilder b = new StringBuilder();
                b.append("state=").append("onDisconnected");
                b.append(", code=").append(error);
                RemoteLog.log(3, "IM.ConnectionListener", b.toString());
                OfflineActionLog.a();
                new StringBuilder("IM.ConnectionListener jsFunctionCallback:").append(jsFunctionCallback)
                        .append(" onDisconnected:").append(b.toString());
                OfflineActionLog.d();
            }
        });
    }

    /**
     * Runs synchronously and returns the ChatManager answer for the given user name directly to
     * JS.
     */
    @AjxMethod(value = "isLogIn", invokeMode = "sync")
    public boolean isLogin(String username) {
        return ChatManager.getInstance().isLogin(username);
    }

    /**
     * Expects a JSON string with "userName" and "passWord". If either is missing or empty, or the
     * JSON does not parse, no login is attempted and no event is sent, so JS gets no reply at all.
     * Otherwise the result arrives later through the EMCallBack below as action 1 or 2.
     */
    @AjxMethod("logIn")
    public void logIn(String param) {
        OfflineActionLog.a();
        OfflineActionLog.d();
        try {
            JSONObject rootObject = new JSONObject(param);
            final String userName = rootObject.optString("userName");
            final String userPass = rootObject.optString("passWord");
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPass)) {
                ChatManager.getInstance().login(userName, userPass, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        try {
                            // All groups and conversations are loaded before the success event is
                            // built, so any JS handler that reacts to action 1 runs after the load
                            // has returned.
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();

                            JSONObject rootObject = new JSONObject();
                            rootObject.put(actionTypeName, IM_ACTION_LOGIN_SUCCESSED);
                            if (jsFunctionCallback != null) {
                                jsFunctionCallback.callback(rootObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final StringBuilder b = new StringBuilder();
                        b.append("userName=").append(userName);
                        // The password is always masked in the log, while the user name is logged
                        // as given.
                        b.append(", password=").append("***");
                        b.append(", state=").append("Success");
                        RemoteLog.log(3, "IM.login", b.toString());
                        OfflineActionLog.a();
                        new StringBuilder("IM.login jsFunctionCallback:").append(jsFunctionCallback)
                                .append(" onSuccess:").append(b.toString());
                        OfflineActionLog.d();
                    }

                    @Override
                    public void onError(int code, String message) {
                        try {
                            JSONObject rootObject = new JSONObject();
                            // The failure event carries only the action type; the SDK code and
                            // message go only to the remote log.
                            rootObject.put(actionTypeName, IM_ACTION_LOGIN_FAILED);
                            if (jsFunctionCallback != null) {
                                jsFunctionCallback.callback(rootObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final StringBuilder b = new StringBuilder();
                        b.append("userName=").append(userName);
                        b.append(", password=").append("***");
                        b.append(", state=").append("Error");
                        b.append(", code=").append(code);
                        b.append(", message=").append(message);
                        RemoteLog.log(3, "IM.login", b.toString());
                        OfflineActionLog.a();
                        new StringBuilder("IM.login jsFunctionCallback:").append(jsFunctionCallback)
                                .append(" onError:").append(b.toString());
                        OfflineActionLog.d();
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        final StringBuilder b = new StringBuilder();
                        b.append("userName=").append(userName);
                        b.append(", password=").append("***");
                        b.append(", state=").append("progress");
                        b.append(", code=").append(progress);
                        b.append(", message=").append(status);
                        RemoteLog.log(3, "IM.login", b.toString());
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @AjxMethod("logOut")
    public void logOut() {
        // Logout runs synchronously on the calling thread.
        ChatManager.getInstance().logoutSync();
        // Success is judged by whether ChatManager reports an empty current user after the logout
        // call, not by a return value. Any leftover user name makes the event action 4.
        boolean loggedOut = TextUtils.isEmpty(ChatManager.getInstance().getCurrentUser());
        sendAction(loggedOut ? IM_ACTION_LOGOUT_SUCCESSED : IM_ACTION_LOGOUT_FAILED, null);
        final StringBuilder b = new StringBuilder();
        b.append("State=").append(loggedOut ? "Success" : "Fail");
        RemoteLog.log(3, "IM.loginOut", b.toString());
        OfflineActionLog.a();
        new StringBuilder("IM.loginOut onSuccess:").append(b.toString());
        OfflineActionLog.d();
    }

    @AjxMethod("deleteConversation")
    public void deleteConversation(String userName) {
        // No event is sent for this call, whatever ChatManager does with the request.
        ChatManager.getInstance().deleteConversation(userName);
    }

    @AjxMethod("removeMessage")
    public void removeMessage(String useName, String messageID) {
        // The boolean from ChatManager picks action 7 or 8, and the event echoes the message id so
        // JS can tell which removal it answers.
        boolean removed = ChatManager.getInstance().removeMessage(useName, messageID);
        sendAction(removed ? IM_ACTION_MSG_REMOVE_SUCCESS : IM_ACTION_MSG_REMOVE_FAIL, messageID);
    }

    /** Sends an action event, with the message id when there is one, to JS. */
    private void sendAction(int actionType, String msgId) {
        if (jsFunctionCallback != null) {
            try {
                // putOpt leaves out the "msgId" key when msgId is null, so the logout events carry
                // only "actionType".
                jsFunctionCallback.callback(new JSONObject().put(actionTypeName, actionType).putOpt(msgIdName, msgId).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "toID", "text" and an optional "ext" object from the JSON string. optString turns a
     * missing key into an empty string, and ext is null when absent or not an object. The values
     * are passed on without checks, and the outcome comes back through sendCallBack. If the JSON
     * does not parse, nothing is sent and no event follows.
     */
    @AjxMethod("sendText")
    public void sendText(String param) {
        try {
            JSONObject rootObject = new JSONObject(param);
            final String toID = rootObject.optString("toID");
            final String text = rootObject.optString("text");
            final JSONObject ext = rootObject.optJSONObject("ext");
            ChatManager.getInstance().sendTextMessage(toID, text, ext, sendCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @AjxMethod("makeAllAsRead")
    public void makeAllAsRead(String useName) {
        // Fire-and-forget: no event or return value tells JS whether marking succeeded.
        ChatManager.getInstance().makeAllAsRead(useName);
    }

    @AjxMethod("markMessageAsRead")
    public void markMessageAsRead(String useName, String messageID) {
        ChatManager.getInstance().markMessageAsRead(useName, messageID);
    }

    /**
     * Synchronous call that returns the ChatManager unread count straight to JS.
     */
    @AjxMethod(value = "getUnReadsCount", invokeMode = "sync")
    public int getUnReadsCount(String useName) {
        OfflineActionLog.a();
        OfflineActionLog.d();
        return ChatManager.getInstance().getUnReadsCount(useName);
    }

    @AjxMethod("setEventListener")
    public void setEventListener(JsFunctionCallback callback) {
        OfflineActionLog.a();
        new StringBuilder("IM.setEventListener callback:").append(callback);
        OfflineActionLog.d();
        jsFunctionCallback = callback;
        ChatManager.getInstance().setMessageListener(messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                try {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put(actionTypeName, IM_ACTION_MSG_RECEIVED);
                    rootObject.put(errorDesName, "");
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < messages.size(); i++) {
                        EMMessage message = messages.get(i);
                        jsonArray.put(buildMessageJson(message));
                    }
                    rootObject.put(msgName, jsonArray);
                    if (jsFunctionCallback != null) {
                        jsFunctionCallback.callback(rootObject.toString());
                    }
                    OfflineActionLog.a();
                    new StringBuilder("IM.onMessageReceived jsFunctionCallback：")
                            .append(jsFunctionCallback).append(" msg:").append(rootObject.toString());
                    OfflineActionLog.d();
                } catch (JSONException e) {
                    e.printStackTrace();
                    OfflineActionLog.a();
                    new StringBuilder("IM.onMessageReceived exception:").append(e.toString());
                    OfflineActionLog.d();
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                OfflineActionLog.a();
                OfflineActionLog.d();
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                //已读
                try {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put(actionTypeName, IM_ACTION_MSG_READ);
                    rootObject.put(errorDesName, "");
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < messages.size(); i++) {
                        EMMessage message = messages.get(i);
                        jsonArray.put(buildMessageJson(message));
                    }
                    rootObject.put(msgName, jsonArray);
                    if (jsFunctionCallback != null) {
                        jsFunctionCallback.callback(rootObject.toString());
                    }
                    OfflineActionLog.a();
                    new StringBuilder("IM.onMessageRead jsFunctionCallback：")
                            .append(jsFunctionCallback).append(" msg:").append(rootObject.toString());
                    OfflineActionLog.d();
                } catch (JSONException e) {
                    e.printStackTrace();
                    OfflineActionLog.a();
                    new StringBuilder("IM.onMessageRead exception:").append(e.toString());
                    OfflineActionLog.d();
                }
                OfflineActionLog.a();
                OfflineActionLog.d();
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
                OfflineActionLog.a();
                OfflineActionLog.d();
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                OfflineActionLog.a();
                OfflineActionLog.d();
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                OfflineActionLog.a();
                OfflineActionLog.d();
            }
        });
    }

    @AjxMethod(value = "getConversationMsgCounts", invokeMode = "sync")
    public int getConversationMsgCounts(String userName) {
        // Synchronous call that returns the ChatManager count for the given user name directly to
        // JS.
        return ChatManager.getInstance().getConversationMsgCounts(userName);
    }

    @AjxMethod(value = "getMessages", invokeMode = "sync")
    public String getMessages(String userName, String messageId, int count) {
        // Synchronous. When ChatManager returns null the result is an empty string, not "[]", so
        // JS must handle both. Otherwise the messages keep the order ChatManager returned and each
        // has the buildMessageJson shape.
        List<EMMessage> messages = ChatManager.getInstance().getMessages(userName, messageId, count);
        if (messages == null) {
            return "";
        } else {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < messages.size(); i++) {
                EMMessage message = messages.get(i);
                jsonArray.put(buildMessageJson(message));
            }
            return jsonArray.toString();
        }
    }

    /**
     * Detaches the connection listener and the most recently installed message listener from the
     * ChatManager singleton, so SDK events stop reaching this instance.
     */
    @Override
    public void onModuleDestroy() {
        super.onModuleDestroy();
        ChatManager.getInstance().removeConnectionListener(connectionListener);
        ChatManager.getInstance().removeMessageListener(messageListener);
    }

    private void delayToast(long delayMillis, final String message) {
    }
}
