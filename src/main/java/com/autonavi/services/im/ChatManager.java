/*
 * Wraps the Hyphenate EMClient singleton for chat: setup, login, sending messages and conversation
 * queries. init runs at most once, and only in the process named like the app package. Until it
 * succeeds, mHasInit is false and most methods do nothing or return 0, false or null. login can
 * defer itself by keeping the credentials in a WaitLoginTask, which checkInit later replays after
 * initializing with the application config's key. Senders and queries all go through
 * EMClient.getInstance().chatManager(), and the message listener set here is tracked so it can be
 * replaced.
 */
package com.autonavi.services.im;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.application.MapApplication;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.OfflineActionLog;
import unnamed.ImSwitch;

public class ChatManager {
    private static ChatManager mInstance;
    /**
     * Set only by a completed init; the guard that most methods check before touching EMClient.
     */
    private boolean mHasInit = false;
    private WaitLoginTask mWaitLoginTask;
    /**
     * The listener currently registered through setMessageListener, removed when the next one is
     * set.
     */
    private EMMessageListener mMessageListener;

    /**
     * Double-checked locking, so concurrent first calls create a single instance.
     */
    public static ChatManager getInstance() {
        if (mInstance == null) {
            synchronized (ChatManager.class) {
                if (mInstance == null) {
                    mInstance = new ChatManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Scans the running processes for the given pid and returns its name, or null when no entry
     * matches.
     */
    private String getAppName(Context context, int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();

        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return processName;
    }

    public void init(Context context, String chatAppKey) {
        if (!mHasInit) {
            int pid = Process.myPid();
            String processAppName = getAppName(context, pid);

            // A secondary process such as "pkg:remote" does not match, so init is skipped there
            // and mHasInit stays false, which lets a later call retry.
            if (processAppName != null && processAppName.equalsIgnoreCase(context.getPackageName())) {
                EMOptions options = new EMOptions();
                // Invitations are not auto-accepted, read acks are requested, delivery acks are
                // off, and auto-login is on.
                options.setAcceptInvitationAlways(false);
                options.setRequireAck(true);
                options.setRequireDeliveryAck(false);
                options.setAutoTransferMessageAttachments(true);
                options.setAutoDownloadThumbnail(true);
                options.setAutoLogin(true);
                // A null key is only logged; init still proceeds without an app key.
                if (chatAppKey != null) {
                    options.setAppKey(chatAppKey);
                } else {
                    Logs.e("ChatManager", "applicationConfig or chatAppKey is null");
                }

                EMClient.getInstance().init(context, options);
                EMClient.getInstance().setDebugMode(true);
                mHasInit = true;
            }
        }
    }

    /**
     * Before init, listeners are dropped silently, so callers must add them again after init.
     */
    public void addConnectionListener(EMConnectionListener listener) {
        if (mHasInit) {
            EMClient.getInstance().addConnectionListener(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        if (mHasInit) {
            EMClient.getInstance().removeConnectionListener(listener);
        }
    }

    /**
     * Loads groups and then conversations into memory only if a login was recorded before;
     * exceptions are only printed.
     */
    public void resumeConversations() {
        if (mHasInit) {
            try {
                if (EMClient.getInstance().isLoggedInBefore()) {
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When ImSwitch.a() is false, the credentials are kept in mWaitLoginTask for checkInit to replay.
     * The login below then runs only if init had already happened.
     */
    public void login(String currentUser, String eMChatToken, final EMCallBack callBack) {
        // With the switch on and no init yet, checkInit initializes here with no pending task to
        // replay, so the login at the end of this method then runs.
        if (ImSwitch.a()) {
            mWaitLoginTask = null;
            checkInit();
        } else {
            mWaitLoginTask = new WaitLoginTask(currentUser, eMChatToken, callBack);
        }

        OfflineActionLog.a();
        OfflineActionLog.d();
        if (mHasInit) {
            EMClient.getInstance().login(currentUser, eMChatToken, callBack);
        }
    }

    /**
     * Runs the init that login deferred and then replays the queued login. The replayed login()
     * clears mWaitLoginTask itself, because ImSwitch.a() decides the branch.
     */
    public void checkInit() {
        // The replay happens even if init was skipped, and the line after it clears mWaitLoginTask
        // whichever branch the replayed login took.
        if (!mHasInit) {
            MapApplication app = (MapApplication) AMapAppGlobal.getApplication();
            init(app, app.getApplicationConfig().getEmAppKey());
            if (mWaitLoginTask != null) {
                OfflineActionLog.a();
                OfflineActionLog.d();
                login(mWaitLoginTask.username, mWaitLoginTask.password, mWaitLoginTask.callBack);
                mWaitLoginTask = null;
            }
        }
    }

    /**
     * Passes true as the SDK's unbind-token flag; the result callbacks are empty, so success and
     * failure are not reported.
     */
    public void logoutSync() {
        if (mHasInit) {
            EMClient.getInstance().logout(true, new EMCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    /**
     * Does nothing before init, so callBack is never invoked then; once initialized, callBack must
     * be non-null because the status callbacks call it directly.
     */
    public void sendTextMessage(final String toUser, String content, JSONObject attribute, final MessageSendCallBack callBack) {
        if (mHasInit) {
            final EMMessage messageSend = EMMessage.createTxtSendMessage(content, toUser);
            if (attribute != null) {
                try {
                    for (Iterator iterator = attribute.keys(); iterator.hasNext();) {
                        String key = (String) iterator.next();
                        // Values are copied with optString, so {"a":1} is stored as the string
                        // "1". If iteration fails partway, attributes already set remain.
                        messageSend.setAttribute(key, attribute.optString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set after the caller's attributes, so it overwrites any "tenantId" key passed in.
            messageSend.setAttribute("tenantId", ApplicationUtil.getYyeidUserDefult());

            messageSend.setUnread(true);

            messageSend.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    callBack.onSuccess(messageSend);
                }

                @Override
                public void onError(int EChatErrorCode, String s) {
                    callBack.onError(EChatErrorCode, s, messageSend);
                }

                @Override
                public void onProgress(int i, String s) {
                    callBack.onProgress(i, s, messageSend);
                }
            });

            // The status callback is attached before sending, so every status update reaches
            // callBack.
            EMClient.getInstance().chatManager().sendMessage(messageSend);
        }
    }

    /**
     * Unlike sendTextMessage, this and sendLocationMessage do not check mHasInit and attach no
     * status callback.
     */
    public void sendVoiceMessage(String toUser, String uri, int length) {
        EMMessage messageSend = EMMessage.createVoiceSendMessage(uri, length, toUser);
        EMClient.getInstance().chatManager().sendMessage(messageSend);
    }

    public void sendLocationMessage(String toUser, double latitude, double longitude, String address) {
        EMMessage messageSend = EMMessage.createLocationSendMessage(latitude, longitude, address, toUser);
        EMClient.getInstance().chatManager().sendMessage(messageSend);
    }

    public void markMessageAsRead(String toUser, String messageId) {
        if (mHasInit) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toUser);
            if (conversation != null) {
                // The message is marked read locally first; if the read ack throws, the error is
                // only printed and the local mark stays.
                conversation.markMessageAsRead(messageId);

                try {
                    EMClient.getInstance().chatManager().ackMessageRead(toUser, messageId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Before init the listener is neither registered nor stored. On the first call the removed
     * listener is still null.
     */
    public void setMessageListener(EMMessageListener listener) {
        if (mHasInit) {
            EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
            mMessageListener = listener;
            EMClient.getInstance().chatManager().addMessageListener(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        EMClient.getInstance().chatManager().removeMessageListener(listener);
    }

    public String getCurrentUser() {
        return EMClient.getInstance().getCurrentUser();
    }

    public boolean isLogin(String user) {
        if (!TextUtils.isEmpty(user)) {
            // True only for a non-empty user, after init, while connected, and when that user is
            // the SDK's current user.
            return mHasInit && EMClient.getInstance() != null && EMClient.getInstance().isConnected() && user.equals(EMClient.getInstance().getCurrentUser());
        }

        return false;
    }

    public void makeAllAsRead(String user) {
        if (mHasInit) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(user);
            if (conversation != null) {
                conversation.markAllMessagesAsRead();
            }
        }
    }

    /**
     * Returns 0 both before init and when there is no conversation with the user.
     */
    public int getUnReadsCount(String user) {
        if (mHasInit) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(user);
            if (conversation == null) {
                OfflineActionLog.a();
                OfflineActionLog.d();
                return 0;
            } else {
                int result = conversation.getUnreadMsgCount();
                OfflineActionLog.a();
                OfflineActionLog.d();
                return result;
            }
        }

        return 0;
    }

    /** Removes the message from toUser's conversation; true when it was there. */
    public boolean removeMessage(String toUser, String messageId) {
        if (mHasInit) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toUser);
            if (conversation != null) {
                // The result compares counts, so 5 before and 4 after gives true, while an unknown
                // id leaves 5 and gives false.
                int count = conversation.getAllMsgCount();
                conversation.removeMessage(messageId);
                return conversation.getAllMsgCount() < count;
            }
        }
        return false;
    }

    public void deleteConversation(String user) {
        if (mHasInit) {
            // The true argument also deletes the conversation's stored messages.
            EMClient.getInstance().chatManager().deleteConversation(user, true);
        }
    }

    public int getConversationMsgCounts(String toUser) {
        if (mHasInit) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toUser);
            if (conversation != null) {
                return conversation.getAllMsgCount();
            }
        }

        return 0;
    }

    /**
     * Loads up to paging messages before the message with id appear from the local database;
     * returns null, not an empty list, before init or when no conversation exists.
     */
    public List<EMMessage> getMessages(String toUser, String appear, int paging) {
        if (mHasInit) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toUser);
            if (conversation != null) {
                return conversation.loadMoreMsgFromDB(appear, paging);
            }
        }

        return null;
    }

    /**
     * Holds the arguments of a deferred login; password carries the token that was passed to
     * login.
     */
    class WaitLoginTask {
        public EMCallBack callBack;

        public String password;

        public String username;

        public WaitLoginTask(String eusername, String epassword, EMCallBack ecallBack) {
            username = eusername;
            password = epassword;
            callBack = ecallBack;
        }
    }

    /**
     * Each method receives the same EMMessage that sendTextMessage created, so the caller can tell
     * which send the status refers to.
     */
    public interface MessageSendCallBack {
        void onSuccess(EMMessage message);

        void onError(int code, String err, EMMessage message);

        void onProgress(int i, String s, EMMessage message);
    }
}
