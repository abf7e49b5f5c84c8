/*
 * Bridges a JavaScript module named "im" to a native instant-messaging service, covering login
 * state, conversations, messages, groups, group members and audio downloads. Nearly every JS
 * method parses its string or JSON arguments, looks up a conversation through ImService.a().a(id,
 * callback), and then calls an SDK service held on that conversation or on the service. Results
 * return through one JsFunctionCallback: a null first argument plus JSON data on success, or a
 * JsException built from the ImException code on failure. Shared state is one business callback
 * with its key, a per-conversation callback map fed by one message listener, and a list of group
 * listeners guarded by LOCK_GROUP. The constructor must configure the service first, and
 * onModuleDestroy detaches all three kinds of registration.
 */
package com.amap.bundle.im.ajxmodule;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.ark.AIMConvCreateSingleConvParam;
import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMGroupLeave;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMGroupUpdateIcon;
import com.alibaba.android.ark.AIMGroupUpdateTitle;
import com.alibaba.android.ark.AIMMediaService;
import com.alibaba.android.ark.AIMMsgLocalExtensionUpdateInfo;
import com.alibaba.android.ark.AIMMsgReSendMessage;
import com.alibaba.android.ark.AIMMsgService;
import com.alibaba.android.ark.AIMUserId;
import com.autonavi.foundation.network.NetworkParam;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.exception.JsException;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

import unnamed.ImException;
import unnamed.ImService;
import unnamed.ImBizDispatcher;
import unnamed.ImLoginCallback;
import unnamed.ImLoginStateNotifier;
import unnamed.ImConfig;
import unnamed.ImLoginStatus;
import unnamed.ImGroupMemberInfo;
import unnamed.ImGroupMember;
import unnamed.ImCompleteListener;
import unnamed.ImGroupEventHub;
import unnamed.ImConversationListener;
import unnamed.ImConversationLookupListener;
import unnamed.ImConversationPageListener;
import unnamed.ImAddMembersListener;
import unnamed.ImGroupMembersListener;
import unnamed.ImGroupMembersPageListener;
import unnamed.ImGroupCompleteListener;
import unnamed.ImRecallListener;
import unnamed.ImAddMembersCallback;
import unnamed.ImGroupChangeListener;
import unnamed.ImGroupMembersCallback;
import unnamed.ImGroupMembersPageCallback;
import unnamed.ImGroupMemberChangeListener;
import unnamed.ImCallback;
import unnamed.ImConversation;
import unnamed.ImMarkReadToNewest;
import unnamed.ImGroupCallback;
import unnamed.ImConversationListCallback;
import unnamed.ImConversationCallback;
import unnamed.Md5CacheKey;
import unnamed.ImDownloadCallback;
import unnamed.ImAudioLoader;
import unnamed.ImMessageEventHub;
import unnamed.ImSendMessageListener;
import unnamed.ImLocalUpdateListener;
import unnamed.ImVoiceContent;
import unnamed.ImCustomContent;
import unnamed.ImLocationContent;
import unnamed.ImImageCompressType;
import unnamed.ImImageContent;
import unnamed.ImMessageListCallback;
import unnamed.ImMessage;
import unnamed.ImContentType;
import unnamed.ImMessageListener;
import unnamed.ImSendCallback;
import unnamed.ImSendProgress;
import unnamed.ImTextContent;
import unnamed.JsonStringMap;
import unnamed.ImConversationUtil;
import unnamed.ImLog;
import unnamed.ImMessageUtil;
import unnamed.ImUserIds;
import unnamed.BizDebugLog;

/**
 * Registered with the JS runtime under the name "im". The class also implements the group-change
 * and member-change listener interfaces, so one module instance receives group events from
 * ImGroupEventHub and relays each of them to every JS callback held in mGroupListenerList.
 */
@AjxModule("im")
@KeepPublicClassMembers
@KeepName
public class AjxModuleIm extends AbstractModule implements ImGroupChangeListener, ImGroupMemberChangeListener {
    /**
     * Lower bound for both coordinates in sendGeo. A missing latitude or longitude defaults to
     * -361, which falls below this bound, so an absent field is rejected. For example, latitude
     * -361 < -360 gives "invalid param", while latitude -360 passes. No upper bound is checked.
     */
    private static final double MIN_GEO_VALUE = -360.0;
    public static final String MODULE_NAME = "im";
    private static final String TAG = "AjxModuleIm";
    /**
     * This callback and mBizType work as a pair: at most one business registration exists at a
     * time. Each method that replaces or clears the pair first removes the old callback from
     * ImBizDispatcher under the old key. Otherwise the dispatcher would keep delivering to a stale
     * callback.
     */
    private JsFunctionCallback mBizServiceCallback;
    private String mBizType;
    /**
     * A copy-on-write list, so the notify methods iterate over a snapshot even if JS adds a
     * listener during delivery. Whether the list is empty decides whether this module must
     * register itself with ImGroupEventHub when the next listener arrives.
     */
    private CopyOnWriteArrayList<JsFunctionCallback> mGroupListenerList = new CopyOnWriteArrayList<>();
    /**
     * Static, so every module instance locks on the same object. Adding listeners and delivering
     * group events are therefore serialised across all instances, not only within this one.
     */
    private static final byte[] LOCK_GROUP = new byte[0];
    /**
     * One listener object shared by every conversation registered through
     * setConversationEventListener. It holds no conversation id of its own: each event is routed
     * to a JS callback by the conversation id found in the event data.
     */
    private ImMessageListener mMessageListener = new ImMessageListener() {

        @Override
        public final void a(List<ImMessage> list) {
            JsFunctionCallback jsFunctionCallback;
            // The whole batch is routed by the first message's conversation id, so the code
            // assumes every message in one list belongs to the same conversation. A null or empty
            // list, a map not yet created, a null first message or an id with no registered
            // callback all drop the event silently.
            if (list != null && !list.isEmpty() && AjxModuleIm.this.mConversationCallbackMap != null) {
                ImMessage firstMessage = list.get(0);
                String conversationId = firstMessage == null ? null : firstMessage.a;
                if (!TextUtils.isEmpty(conversationId) && (jsFunctionCallback = AjxModuleIm.this.mConversationCallbackMap.get(conversationId)) != null) {
                    // ImMessageUtil.b turns the message list into a JSON array. The event name
                    // goes first and the array text second, so one JS callback can tell added,
                    // removed and changed batches apart.
                    jsFunctionCallback.callback("onMessagesAdded", ImMessageUtil.b(list).toString());
                }
            }
        }

        @Override
        public final void b(List<ImMessage> list) {
            JsFunctionCallback jsFunctionCallback;
            if (list != null && !list.isEmpty() && AjxModuleIm.this.mConversationCallbackMap != null) {
                ImMessage firstMessage = list.get(0);
                String conversationId = firstMessage == null ? null : firstMessage.a;
                if (!TextUtils.isEmpty(conversationId) && (jsFunctionCallback = AjxModuleIm.this.mConversationCallbackMap.get(conversationId)) != null) {
                    // Same routing as the added case, only under the "onMessagesRemoved" event
                    // name.
                    jsFunctionCallback.callback("onMessagesRemoved", ImMessageUtil.b(list).toString());
                }
            }
        }

        @Override
        public final void c(List<ImMessage> list) {
            JsFunctionCallback jsFunctionCallback;
            if (list != null && !list.isEmpty() && AjxModuleIm.this.mConversationCallbackMap != null) {
                ImMessage firstMessage = list.get(0);
                String conversationId = firstMessage == null ? null : firstMessage.a;
                if (!TextUtils.isEmpty(conversationId) && (jsFunctionCallback = AjxModuleIm.this.mConversationCallbackMap.get(conversationId)) != null) {
                    // Same routing again, under the "onMessagesChanged" event name.
                    jsFunctionCallback.callback("onMessagesChanged", ImMessageUtil.b(list).toString());
                }
            }
        }

        @Override
        public final void a(ImSendProgress progress) {
            JsFunctionCallback jsFunctionCallback;
            if (AjxModuleIm.this.mConversationCallbackMap != null) {
                // Send progress carries its own conversation id, so routing uses progress.a rather
                // than a message, and progress.a() supplies the JSON payload.
                String conversationId = progress.a;
                if (!TextUtils.isEmpty(conversationId) && (jsFunctionCallback = AjxModuleIm.this.mConversationCallbackMap.get(conversationId)) != null) {
                    jsFunctionCallback.callback("onMessageSentProgressChanged", progress.a().toString());
                }
            }
        }
    };
    /**
     * Always null and final. Every success path passes it as the first callback argument, so JS
     * receives (null, data). For example, loadConversationList effectively calls callback(null,
     * listJson, 1).
     */
    private final String mCallbackStr = null;
    /**
     * Created lazily by setConversationEventListener, so it is null until the first registration;
     * each listener method checks for that. It maps a conversation id to exactly one JS callback,
     * and registering the same id again replaces the earlier callback.
     */
    private HashMap<String, JsFunctionCallback> mConversationCallbackMap;

    /**
     * Configures the IM service once per module instance, before any JS method can run. Every
     * later ImService.a() call depends on this setup having happened.
     */
    public AjxModuleIm(IAjxContext context) {
        super(context);
        // Each config field is filled from a constant or a device identifier, and
        // ImService.a(config) is called with the result. registerBiz and unregisterBiz later read
        // the static ImService.a and skip their SDK calls while it is null.
        ImConfig config = new ImConfig();
        config.a = "YOUR_APP_KEY";
        String diu = NetworkParam.getDiu();
        // TextUtils.isEmpty treats both null and "" as empty, so either one makes the device id
        // fall back to the second identifier from NetworkParam.
        config.b = TextUtils.isEmpty(diu) ? NetworkParam.getTaobaoID() : diu;
        String appName = "amap";
        config.c = appName;
        String longLinkHost = "tls-amap.dingtalk.com:443";
        config.f = longLinkHost;
        String mediaHost = "https://down.dingtalk.com";
        config.d = mediaHost;
        String shortLinkHost = "lws://lws-short-impaas.dingtalk.com:443";
        config.e = shortLinkHost;
        // Runs on every construction, so each new module instance hands a fresh config to the
        // service.
        ImService.a(config);
        BizDebugLog.d("paas.im", "AjxModuleIm", "onCreate: " + toString() + " deviceId：" + config.b + " longLink:" + longLinkHost);
    }

    @AjxMethod(invokeMode = "sync", value = "setServiceEventListener")
    public void setServiceEventListener(JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "setServiceEventListener: " + (jsFunctionCallback == null ? "null" : jsFunctionCallback.toString()));
        // Replaces the business callback. The old one is removed from the dispatcher under
        // whatever key is stored, which may be a biz type set by registerBiz. Passing null only
        // clears the callback.
        JsFunctionCallback previousCallback = this.mBizServiceCallback;
        if (previousCallback != null) {
            ImBizDispatcher.a().b(this.mBizType, previousCallback);
        }
        this.mBizServiceCallback = jsFunctionCallback;
        // The key is fixed text rather than a caller value, and it is stored even when the
        // callback is null. Later removal in registerBiz, unregisterBiz or onModuleDestroy
        // therefore finds the callback under the same key.
        this.mBizType = "setServiceEventListener";
        if (jsFunctionCallback != null) {
            ImBizDispatcher.a().a("setServiceEventListener", jsFunctionCallback);
        }
    }

    @AjxMethod("login")
    public void login(String token, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "login.");
        // The token goes to the service unchanged. Success becomes callback(null) through
        // successCallback, and failure becomes a JsException carrying the service's error code.
        ImService.a().a(token, new ImLoginCallback() {

            @Override
            public final void a() {
                AjxModuleIm.this.successCallback(jsFunctionCallback);
            }

            @Override
            public final void a(ImException error) {
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("logout")
    public void logout(final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "logout.");
        // Same callback shape as login, with no token. Per-conversation and group listeners are
        // left in place here; only onModuleDestroy removes them.
        ImService.a().a(new ImLoginCallback() {

            @Override
            public final void a() {
                AjxModuleIm.this.successCallback(jsFunctionCallback);
            }

            @Override
            public final void a(ImException error) {
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod(invokeMode = "sync", value = "registerBiz")
    public boolean registerBiz(String bizType, JsFunctionCallback jsFunctionCallback) {
        String tag = "AjxModuleIm";
        // Stays false when bizType is empty, when the callback is null, or when the service config
        // is missing. Only the service's own registration result can make it true.
        boolean registered = false;
        BizDebugLog.d("paas.im", tag, "registerBiz, bizType: " + bizType + ", callback: " + jsFunctionCallback + ", is cover: " + (this.mBizServiceCallback != null));
        if (!TextUtils.isEmpty(bizType)) {
            JsFunctionCallback previousCallback = this.mBizServiceCallback;
            if (previousCallback != null) {
                // The old callback is removed under the old mBizType before the fields are
                // overwritten. Reversing these steps would lose the old key and leave the old
                // callback registered in the dispatcher.
                ImBizDispatcher.a().b(this.mBizType, previousCallback);
            }
            this.mBizServiceCallback = jsFunctionCallback;
            this.mBizType = bizType;
            // A null callback still overwrites both fields, leaving mBizType set and
            // mBizServiceCallback null. The method then returns false without contacting the
            // service, and onModuleDestroy later skips dispatcher removal because the callback is
            // null.
            if (jsFunctionCallback != null) {
                ImBizDispatcher.a().a(bizType, jsFunctionCallback);
                ImService service = ImService.a();
                ImConfig config = ImService.a;
                // ImService.a is the static config. It is null until initialisation, in which case
                // registration is skipped, but the status callback below still fires.
                if (config == null) {
                    ImLog.a("IMService", "registerBiz error, invoke initialize method first.");
                    registered = false;
                } else {
                    // The login-state notifier receives service.d before registration, and the
                    // boolean from service.b(config).b(bizType) becomes the method's return value.
                    ImLoginStateNotifier.a().a(service.d);
                    registered = service.b(config).b(bizType);
                }
                // The current login state is pushed at once, even when registration was skipped,
                // so JS gets a starting value without waiting for a change. The payload is a
                // two-element array: the status code and the current user id, or "" when there is
                // none.
                ImLoginStatus status = ImService.a().c();
                JSONArray statusArray = new JSONArray();
                statusArray.put(status.d);
                String userId = ImUserIds.a();
                if (TextUtils.isEmpty(userId)) {
                    userId = "";
                }
                statusArray.put(userId);
                // Delivered synchronously inside this sync call, so the JS callback can run before
                // registerBiz returns its boolean.
                jsFunctionCallback.callback("onLoginStatusChanged", statusArray.toString());
            }
        }
        return registered;
    }

    @AjxMethod(invokeMode = "sync", value = "unregisterBiz")
    public void unregisterBiz(String bizType) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "unregisterBiz, bizType: " + bizType);
        // An empty bizType leaves everything in place. A non-empty one detaches and clears the
        // callback.
        if (!TextUtils.isEmpty(bizType)) {
            // The stored callback is removed whatever the argument is, and the dispatcher removal
            // uses the stored mBizType. The bizType argument is used only for the service-side
            // unregistration below.
            JsFunctionCallback jsFunctionCallback = this.mBizServiceCallback;
            if (jsFunctionCallback != null) {
                ImBizDispatcher.a().b(this.mBizType, jsFunctionCallback);
            }
            this.mBizServiceCallback = null;
            this.mBizType = null;
            ImService service = ImService.a();
            ImConfig config = ImService.a;
            if (config == null) {
                ImLog.a("IMService", "unregisterBiz error, invoke initialize method first.");
            } else {
                // Follows the same order as registerBiz: the notifier gets service.d first, then
                // the service-side unregistration for the given bizType runs.
                ImLoginStateNotifier.a().a(service.d);
                service.b(config).a(bizType);
            }
        }
    }

    @AjxMethod(invokeMode = "sync", value = "isLogin")
    public boolean isLogin() {
        // A plain synchronous query with no side effects apart from the debug log.
        boolean loggedIn = ImService.a().b();
        BizDebugLog.d("paas.im", "AjxModuleIm", "isLogin: " + loggedIn);
        return loggedIn;
    }

    @AjxMethod(invokeMode = "sync", value = "loginStatus")
    public int loginStatus() {
        // The same status code that registerBiz sends as the first element of the
        // "onLoginStatusChanged" array.
        return ImService.a().c().d;
    }

    @AjxMethod("loadConversationList")
    public void loadConversationList(String startCid, final int count, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "loadConversationList: " + startCid + "/" + count);
        ImService service = ImService.a();
        // The callback is built before validation, so a range error reaches JS through the same
        // failCallback path as an SDK failure.
        ImConversationListCallback listCallback = new ImConversationListCallback() {

            @Override
            public final void a(List<ImConversation> list, boolean hasMore) {
                if (jsFunctionCallback != null) {
                    // hasMore is sent to JS as the number 1 or 0, whereas loadMessageList passes
                    // its hasMore flag as a boolean.
                    jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, ImConversationUtil.a(list).toString(), hasMore ? 1 : 0);
                }
            }

            @Override
            public final void a(ImException error) {
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        };
        // Accepts 1 to 100 inclusive. For example, count 0 or 101 fails with -2 and "count must
        // between 1 and 100.", while count 100 goes on to the SDK.
        if (count <= 0 || count > 100) {
            listCallback.a(new ImException(-2, "count must between 1 and 100."));
            return;
        }
        // A null conversation service on the service holder is how this module detects being
        // logged out. It answers with -4 instead of calling the SDK.
        AIMConvService convService = service.b.c;
        if (convService != null) {
            // The page listener receives service.c and the requested count along with the
            // callback, and it converts the SDK page into the list and hasMore values delivered
            // above.
            convService.ListLocalConversationsWithCid(startCid, count, new ImConversationPageListener(service.c, count, listCallback));
        } else {
            listCallback.a(new ImException(-4, "you are not login."));
            ImLog.a("IMService", String.format("%s, you are not login.", "loadConversationsWithCid fail"));
        }
    }

    @AjxMethod("getCachedConversationList")
    public void getCachedConversationList(JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "getCachedConversationList.");
        // Reads the list held in ImService.a().c.a directly, with no SDK round trip. The callback
        // gets a single JSON argument rather than the (null, data) pair, and it is invoked without
        // a null check, so the caller must supply one.
        jsFunctionCallback.callback(ImConversationUtil.a(ImService.a().c.a).toString());
    }

    @AjxMethod("getConversationById")
    public void getConversationById(String conversationId, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "getConversationById: " + conversationId);
        // On success, conversation.a() serialises the conversation to JSON. A failed lookup passes
        // its ImException code straight to JS.
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                if (jsFunctionCallback != null) {
                    jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, conversation.a().toString());
                }
            }

            @Override
            public final void a(ImException error) {
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("createSingleConversation")
    public void createSingleConversation(String uid, String param, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "createSingleConversation: " + uid + "/" + param);
        // An empty param fails with -2 before any parsing. With no callback, the method simply
        // returns.
        if (TextUtils.isEmpty(param)) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "param is null."));
                return;
            }
            return;
        }
        String bizType = "";
        HashMap extension = null;
        try {
            JSONObject paramJson = new JSONObject(param);
            // bizType defaults to "" when absent, and extension values are coerced to strings. For
            // example, {"n":1} becomes n → "1", and a nested object becomes its JSON text.
            bizType = paramJson.optString("bizType", bizType);
            JSONObject extensionJson = paramJson.optJSONObject("extension");
            if (extensionJson != null) {
                // When "extension" is absent, the map stays null and createParam.ext is null,
                // rather than an empty map.
                extension = new HashMap();
                Iterator<String> keys = extensionJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extension.put(key, extensionJson.optString(key, ""));
                }
            }
            // An empty bizType is rejected only after parsing, so malformed JSON is reported
            // before a missing bizType is.
            if (TextUtils.isEmpty(bizType)) {
                if (jsFunctionCallback != null) {
                    jsFunctionCallback.callback(new JsException(-2, "bizType is null."));
                    return;
                }
                return;
            }
            ImService service = ImService.a();
            ImConversationCallback conversationCallback = new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    if (jsFunctionCallback != null) {
                        jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, conversation.a().toString());
                    }
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                }
            };
            AIMConvService aIMConvService = service.b.c;
            if (aIMConvService != null) {
                AIMConvCreateSingleConvParam createParam = new AIMConvCreateSingleConvParam();
                createParam.bizType = bizType;
                ArrayList<AIMUserId> uids = new ArrayList<>();
                // The participant list is exactly two ids, the current user from ImUserIds.c first
                // and then the peer built from uid.
                uids.add(ImUserIds.c);
                uids.add(ImUserIds.a(uid));
                createParam.uids = uids;
                createParam.ext = extension;
                // ImConversationLookupListener adapts the SDK's reply to conversationCallback, and
                // the last argument is passed as null.
                aIMConvService.CreateSingleConversation(createParam, new ImConversationLookupListener(conversationCallback), null);
                return;
            }
            conversationCallback.a(new ImException(-4, "you are not login."));
            ImLog.a("IMService", String.format("%s, you are not login.", "createSingleConversation fail"));
        } catch (JSONException e) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "parse param error: " + e.getMessage()));
            }
            ImLog.b(TAG, "createSingleConversation parse param error: " + e.getMessage());
        }
    }

    @AjxMethod("hideConversation")
    public void hideConversation(String conversationId, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "hideConversation: " + conversationId);
        ImService service = ImService.a();
        ImCallback resultCallback = new ImCallback() {

            @Override
            public final void a() {
                AjxModuleIm.this.successCallback(jsFunctionCallback);
            }

            @Override
            public final void a(ImException error) {
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        };
        AIMConvService aIMConvService = service.b.c;
        if (aIMConvService != null) {
            // The listener carries a label that includes the conversation id, for example
            // "hideConversation: c1", so its own output can say which conversation failed.
            ImCompleteListener hideListener = new ImCompleteListener(resultCallback);
            hideListener.a = "hideConversation: " + conversationId;
            aIMConvService.Hide(conversationId, hideListener);
            return;
        }
        resultCallback.a(new ImException(-4, "you are not login."));
        ImLog.a("IMService", String.format("%s, you are not login.", "hideConversation fail"));
    }

    @AjxMethod("getConversationUnreadMessageCount")
    public void getConversationUnreadMessageCount(String conversationId, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "getConversationUnreadMessageCount: " + conversationId);
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                if (jsFunctionCallback != null) {
                    // Sends field f of the looked-up conversation as the count value, with no
                    // conversion.
                    jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, conversation.f);
                }
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "getConversationUnreadMessageCount getConversation fail: " + error.toString());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("clearConversationUnreadMessageCount")
    public void clearConversationUnreadMessageCount(String conversationId, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "clearConversationUnreadMessageCount: " + conversationId);
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                ImCallback resultCallback = new ImCallback() {

                    @Override
                    public final void a() {
                        AjxModuleIm.this.successCallback(jsFunctionCallback);
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                // A conversation with no last message has nothing to mark read, so success is
                // reported at once without any SDK call.
                if (conversation.h == null) {
                    resultCallback.a();
                    return;
                }
                String latestMessageId = conversation.h.c;
                // With no id on the last message, it pages from cursor -1 with a limit of 99 and
                // lets ImMarkReadToNewest pick a message from that page. Otherwise it marks read up to the known
                // last message id.
                if (TextUtils.isEmpty(latestMessageId)) {
                    conversation.a(-1L, 99, new ImMarkReadToNewest(conversation, resultCallback));
                } else {
                    conversation.a(latestMessageId, resultCallback);
                }
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "clearConversationUnreadMessageCount getConversation fail: " + error.toString());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("saveConversationDraft")
    public void saveConversationDraft(String conversationId, final String draftText, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "saveConversationDraft: " + conversationId);
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                // A null draft is replaced by "", so the SDK always receives a string, and an
                // empty draft is stored as empty text.
                String draft = draftText;
                ImCallback resultCallback = new ImCallback() {

                    @Override
                    public final void a() {
                        AjxModuleIm.this.successCallback(jsFunctionCallback);
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                if (draft == null) {
                    draft = "";
                }
                // The service comes from the conversation's own holder j. A missing service fails
                // with -3 here, while most other methods in this module use -4 for the same
                // not-logged-in case.
                AIMConvService aIMConvService = conversation.j.c;
                if (aIMConvService != null) {
                    // The conversation's inner listener class receives the result callback and the
                    // draft text, and it reports the SDK's outcome through resultCallback.
                    aIMConvService.UpdateDraftMessage(conversation.a, draft, conversation.new a(resultCallback, draft));
                    return;
                }
                String message = String.format("%s, you are not login.", "setDraft fail");
                resultCallback.a(new ImException(-3, message));
                ImLog.a("IMConversation", message);
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "saveConversationDraft getConversation fail: " + error.toString());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("setConversationActive")
    public void setConversationActive(String conversationId, final int active, final JsFunctionCallback jsFunctionCallback) {
        Object[] formatArgs = new Object[1];
        formatArgs[0] = TextUtils.isEmpty(conversationId) ? "" : conversationId;
        BizDebugLog.d("paas.im", "AjxModuleIm", String.format("setActiveConversation: %s", formatArgs));
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                // Login is checked again after the conversation lookup succeeds. A logged-out
                // state fails with -4 and never touches the active conversation id.
                if (!ImService.a().b()) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, String.format("%s, you are not login.", "setConversationActive fail")));
                    return;
                }
                boolean isActive = true;
                // Only active == 1 marks the conversation active. Any other value, such as 0 or 2,
                // makes SetActiveCid receive "", which sets an empty active conversation id.
                if (active != 1) {
                    isActive = false;
                }
                AIMConvService aIMConvService = conversation.j.c;
                if (aIMConvService != null) {
                    aIMConvService.SetActiveCid(isActive ? conversation.a : "");
                } else {
                    // A missing service is only logged on this path, and successCallback below
                    // still runs, so JS sees success even though nothing was set.
                    ImLog.b("IMConversation", String.format("%s, you are not login.", "setActive fail: " + conversation.a + "/" + isActive));
                }
                AjxModuleIm.this.successCallback(jsFunctionCallback);
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "setConversationActive getConversation fail: " + error.toString());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("setConversationEventListener")
    public void setConversationEventListener(String conversationId, JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "setConversationEventListener: " + conversationId + "/" + jsFunctionCallback);
        if (this.mConversationCallbackMap == null) {
            this.mConversationCallbackMap = new HashMap<>();
        }
        if (jsFunctionCallback != null) {
            this.mConversationCallbackMap.put(conversationId, jsFunctionCallback);
            // The shared mMessageListener is attached for each conversation. Removal goes through
            // ImMessageEventHub.a().a(id) here but through b(id, listener) in onModuleDestroy.
            ImMessageEventHub.a().a(conversationId, this.mMessageListener);
            return;
        }
        // A null callback unregisters the id from both the local map and the hub. Routing stops
        // for that conversation, while the others keep the shared listener.
        this.mConversationCallbackMap.remove(conversationId);
        ImMessageEventHub.a().a(conversationId);
    }

    @AjxMethod("loadMessageList")
    public void loadMessageList(String conversationId, final long cursor, final int count, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "loadMessageList: " + conversationId + "/" + cursor + "/" + count);
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                // cursor and count reach the conversation unchecked, unlike loadConversationList's
                // 1..100 range. The page is returned as message JSON plus a boolean hasMore.
                conversation.a(cursor, count, new ImMessageListCallback() {

                    @Override
                    public final void a(ArrayList<ImMessage> messages, boolean hasMore) {
                        if (jsFunctionCallback != null) {
                            jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, ImMessageUtil.b(messages).toString(), hasMore);
                        }
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                });
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "loadMessageList getConversation fail: " + error.toString());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("readMessageList")
    public void readMessageList(String conversationId, final String messageIds, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "readMessageList: " + conversationId + "/" + messageIds);
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                // In this module, conversation.a(List) with no callback marks messages read, and
                // success goes to JS as soon as the call returns, without waiting for an SDK
                // result.
                conversation.a(ImMessageUtil.a(messageIds));
                AjxModuleIm.this.successCallback(jsFunctionCallback);
            }

            @Override
            public final void a(ImException error) {
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                ImLog.b(AjxModuleIm.TAG, "readMessageList getConversation fail: " + error.getMessage());
            }
        });
    }

    @AjxMethod("readMessage")
    public void readMessage(String conversationId, final String messageId, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "readMessage: " + conversationId + "/" + messageId);
        // An empty id is rejected before the conversation lookup. Compare readMessageList, which
        // hands its raw string to ImMessageUtil.a unchecked.
        if (TextUtils.isEmpty(messageId)) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "message is null."));
                return;
            }
            return;
        }
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                ArrayList<String> messageIds = new ArrayList<>();
                messageIds.add(messageId);
                // Wraps the single id in a one-element list and marks it read the same way as
                // readMessageList, again reporting success immediately.
                conversation.a(messageIds);
                AjxModuleIm.this.successCallback(jsFunctionCallback);
            }

            @Override
            public final void a(ImException error) {
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                ImLog.b(AjxModuleIm.TAG, "readMessage getConversation fail: " + error.getMessage());
            }
        });
    }

    @AjxMethod("updateMessageLocalExtension")
    public void updateMessageLocalExtension(String conversationId, final String messageId, String localExtension, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "updateMessageLocalExtension: " + conversationId + "/" + messageId);
        // An empty or absent localExtension leaves this map empty, and the update is still sent
        // with an empty map. Present values are coerced to strings the same way as in
        // createSingleConversation.
        final HashMap extension = new HashMap();
        if (!TextUtils.isEmpty(localExtension)) {
            try {
                JSONObject extensionJson = new JSONObject(localExtension);
                Iterator<String> keys = extensionJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extension.put(key, extensionJson.optString(key, ""));
                }
            } catch (JSONException e) {
                if (jsFunctionCallback != null) {
                    jsFunctionCallback.callback(new JsException(-2, "parse local extension error: " + e.getMessage()));
                    return;
                }
                return;
            }
        }
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                String localMessageId = messageId;
                HashMap extensionMap = extension;
                ImCallback resultCallback = new ImCallback() {

                    @Override
                    public final void a() {
                        AjxModuleIm.this.successCallback(jsFunctionCallback);
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                // The message id is checked only after the lookup, so an empty id still costs a
                // conversation lookup before failing with -2.
                if (TextUtils.isEmpty(localMessageId)) {
                    resultCallback.a(new ImException(-2, "message is null."));
                    return;
                }
                AIMMsgService aIMMsgService = conversation.j.d;
                if (aIMMsgService != null) {
                    ArrayList<AIMMsgLocalExtensionUpdateInfo> updateInfos = new ArrayList<>();
                    // Exactly one update entry is built, keyed by the conversation id and the
                    // local message id and carrying the whole map.
                    updateInfos.add(new AIMMsgLocalExtensionUpdateInfo(conversation.a, localMessageId, extensionMap));
                    aIMMsgService.UpdateLocalExtension(updateInfos, new ImLocalUpdateListener(resultCallback));
                } else {
                    resultCallback.a(new ImException(-4, "you are not login."));
                    ImLog.b("IMConversation", String.format("%s, you are not login.", "updateMessageLocalExtension fail"));
                }
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "updateMessageLocalExtension getConversation fail: " + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("deleteMessageList")
    public void deleteMessageList(final String conversationId, final String messageIds, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "deleteMessageList: " + conversationId + "/" + messageIds);
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                // The two-argument form conversation.a(List, ImCallback) is the delete call in
                // this module. The single-argument form is the mark-read call used by
                // readMessageList.
                conversation.a(ImMessageUtil.a(messageIds), new ImCallback() {

                    @Override
                    public final void a() {
                        AjxModuleIm.this.successCallback(jsFunctionCallback);
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                });
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "deleteMessageList getConversation fail: " + conversationId + "/" + messageIds + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("deleteMessage")
    public void deleteMessage(final String conversationId, final String messageId, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "deleteMessage: " + conversationId + "/" + messageId);
        // Unlike deleteMessageList, an empty single id is rejected before the conversation lookup.
        if (TextUtils.isEmpty(messageId)) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "message is null."));
                return;
            }
            return;
        }
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                ArrayList<String> messageIds = new ArrayList<>();
                messageIds.add(messageId);
                conversation.a(messageIds, new ImCallback() {

                    @Override
                    public final void a() {
                        AjxModuleIm.this.successCallback(jsFunctionCallback);
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                });
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "deleteMessage getConversation fail: " + conversationId + "/" + messageId + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("recallMessage")
    public void recallMessage(final String conversationId, final String messageId, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "recallMessage: " + conversationId + "/" + messageId);
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                String localMessageId = messageId;
                ImCallback resultCallback = new ImCallback() {

                    @Override
                    public final void a() {
                        AjxModuleIm.this.successCallback(jsFunctionCallback);
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                if (TextUtils.isEmpty(localMessageId)) {
                    resultCallback.a(new ImException(-2, "messageId is null."));
                    return;
                }
                // Recall needs the server-side id. The conversation's local-to-remote map is
                // checked first, then the shared map from ImMessageEventHub.a(), and the call fails with -2 if
                // neither has one.
                String remoteMessageId = conversation.k.get(localMessageId);
                if (TextUtils.isEmpty(remoteMessageId)) {
                    Map remoteMsgIdMap = ImMessageEventHub.a().a;
                    if (remoteMsgIdMap != null) {
                        remoteMessageId = (String) remoteMsgIdMap.get(localMessageId);
                    }
                }
                if (TextUtils.isEmpty(remoteMessageId)) {
                    resultCallback.a(new ImException(-2, "remote message id is null."));
                    return;
                }
                AIMMsgService aIMMsgService = conversation.j.d;
                if (aIMMsgService != null) {
                    // The recall goes out with the remote id found above, not the local id that JS
                    // supplied.
                    aIMMsgService.RecallMessage(conversation.a, remoteMessageId, new ImRecallListener(resultCallback));
                    return;
                }
                resultCallback.a(new ImException(-4, "you are not login."));
                ImLog.b("IMConversation", String.format("%s, you are not login.", "recallMessage fail"));
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "recallMessage getConversation fail: " + conversationId + "/" + messageId + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("sendText")
    public void sendText(final String conversationId, final String content, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "sendText: " + conversationId + "/" + content);
        String text;
        HashMap<String, String> extension;
        try {
            // content must be a JSON object. A missing "text" becomes "", and the extension
            // object, which may be absent, is converted by JsonStringMap.a.
            JSONObject contentJson = new JSONObject(content);
            text = contentJson.optString("text", "");
            extension = JsonStringMap.a(contentJson.optJSONObject("extension"));
        } catch (JSONException e) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }
        // An empty text is rejected here, before the conversation lookup. The same condition is
        // tested again inside the lookup callback.
        if (TextUtils.isEmpty(text)) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "text is null."));
            }
            return;
        }
        final ImTextContent textContent = new ImTextContent();
        textContent.a = text;
        // Copied into a final local so the anonymous callback below can capture it.
        final HashMap<String, String> extensionMap = extension;
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                ImSendCallback sendCallback = new ImSendCallback() {

                    @Override
                    public final void a(ImMessage message) {
                        if (jsFunctionCallback != null) {
                            jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, message.a().toString());
                        }
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                if (textContent != null && !TextUtils.isEmpty(textContent.a)) {
                    // The content type is set on the content object before sending. The final
                    // argument of conversation.a is a label string naming the send operation.
                    textContent.a(ImContentType.CONTENT_TYPE_TEXT);
                    conversation.a(textContent, extensionMap, sendCallback, "sendText");
                } else {
                    sendCallback.a(new ImException(-2, "text is null."));
                }
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "sendText getConversation fail: " + conversationId + "/" + content + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("sendImage")
    public void sendImage(final String conversationId, final String content, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "sendImage: " + conversationId + "/" + content);
        String localPath;
        String mimeType;
        int width;
        int height;
        // Missing width, height and compressType default to -1. No range check is done here;
        // compressType is mapped by ImImageCompressType.a.
        int compressType;
        HashMap<String, String> extension;
        try {
            JSONObject contentJson = new JSONObject(content);
            localPath = contentJson.optString("localPath", "");
            mimeType = contentJson.optString("mimeType", "");
            // optInt returns the -1 default both for a missing key and for a value that cannot be
            // read as a number.
            width = contentJson.optInt("width", -1);
            height = contentJson.optInt("height", -1);
            compressType = contentJson.optInt("compressType", -1);
            extension = JsonStringMap.a(contentJson.optJSONObject("extension"));
        } catch (JSONException e) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }
        if (TextUtils.isEmpty(localPath)) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "localPath is null."));
            }
            return;
        }
        // Only localPath has been validated. mimeType may be "" and the dimensions may be -1 when
        // JSON omits them.
        final ImImageContent imageContent = new ImImageContent();
        imageContent.a = localPath;
        imageContent.b = mimeType;
        imageContent.c = width;
        imageContent.d = height;
        imageContent.f = ImImageCompressType.a(compressType);
        final HashMap<String, String> extensionMap = extension;
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                ImSendCallback sendCallback = new ImSendCallback() {

                    @Override
                    public final void a(ImMessage message) {
                        if (jsFunctionCallback != null) {
                            jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, message.a().toString());
                        }
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                if (imageContent != null && !TextUtils.isEmpty(imageContent.a)) {
                    // Marked as image content and sent under the "sendImage" label, with the same
                    // callback shape as sendText.
                    imageContent.a(ImContentType.CONTENT_TYPE_IMAGE);
                    conversation.a(imageContent, extensionMap, sendCallback, "sendImage");
                } else {
                    sendCallback.a(new ImException(-2, "image local path is null."));
                }
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "sendImage getConversation fail: " + conversationId + "/" + content + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("sendGeo")
    public void sendGeo(final String conversationId, final String content, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "sendGeo: " + conversationId + "/" + content);
        String imageLocalPath;
        double latitude;
        double longitude;
        String locationName;
        HashMap<String, String> extension;
        try {
            JSONObject contentJson = new JSONObject(content);
            imageLocalPath = contentJson.optString("imageLocalPath", "");
            latitude = contentJson.optDouble("latitude", -361.0d);
            longitude = contentJson.optDouble("longitude", -361.0d);
            locationName = contentJson.optString("locationName", "");
            extension = JsonStringMap.a(contentJson.optJSONObject("extension"));
        } catch (JSONException e) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }
        // Worked case: {"imageLocalPath":"/p","latitude":30} leaves longitude at -361, so the
        // request fails with "invalid param". A latitude of 200 would pass, because only the lower
        // bound is tested.
        if (TextUtils.isEmpty(imageLocalPath) || latitude < MIN_GEO_VALUE || longitude < MIN_GEO_VALUE) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "invalid param."));
            }
            return;
        }
        final ImLocationContent geoContent = new ImLocationContent();
        // The image path goes in field a, latitude in e, longitude in f and the place name in g.
        // An empty locationName is allowed.
        geoContent.a = imageLocalPath;
        geoContent.e = latitude;
        geoContent.f = longitude;
        geoContent.g = locationName;
        final HashMap<String, String> extensionMap = extension;
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                ImSendCallback sendCallback = new ImSendCallback() {

                    @Override
                    public final void a(ImMessage message) {
                        if (jsFunctionCallback != null) {
                            jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, message.a().toString());
                        }
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                if (geoContent != null && !TextUtils.isEmpty(geoContent.a)) {
                    geoContent.a(ImContentType.CONTENT_TYPE_GEO);
                    conversation.a(geoContent, extensionMap, sendCallback, "sendGeo");
                } else {
                    sendCallback.a(new ImException(-2, "local image path is null."));
                }
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "sendGeo getConversation fail: " + conversationId + "/" + content + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("sendData")
    public void sendData(final String conversationId, final String content, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "sendData: " + conversationId + "/" + content);
        String stringData;
        int subType;
        HashMap<String, String> extension;
        try {
            JSONObject contentJson = new JSONObject(content);
            stringData = contentJson.optString("stringData", "");
            subType = contentJson.optInt("subType", -1);
            extension = JsonStringMap.a(contentJson.optJSONObject("extension"));
        } catch (JSONException e) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }
        // Both an empty stringData and the -1 sentinel subType are rejected. Other negative
        // subType values pass through unchanged.
        if (TextUtils.isEmpty(stringData) || subType == -1) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "stringData is null or subType is -1."));
            }
            return;
        }
        final ImCustomContent dataContent = new ImCustomContent();
        // String.getBytes() with no argument uses the platform default charset, which is UTF-8 on
        // Android, so the payload is that byte encoding of the JSON string.
        dataContent.a = stringData.getBytes();
        dataContent.b = subType;
        final HashMap<String, String> extensionMap = extension;
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                ImSendCallback sendCallback = new ImSendCallback() {

                    @Override
                    public final void a(ImMessage message) {
                        if (jsFunctionCallback != null) {
                            jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, message.a().toString());
                        }
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                if (dataContent != null && dataContent.a != null && dataContent.a.length != 0) {
                    dataContent.a(ImContentType.CONTENT_TYPE_CUSTOM);
                    // Sent as custom content under the label "sendCustom", not "sendData".
                    conversation.a(dataContent, extensionMap, sendCallback, "sendCustom");
                } else {
                    sendCallback.a(new ImException(-2, "binary data is null."));
                }
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "sendData getConversation fail: " + conversationId + "/" + content + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("sendAudio")
    public void sendAudio(final String conversationId, final String content, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "sendAudio: " + conversationId + "/" + content);
        String localPath;
        long duration;
        HashMap<String, String> extension;
        try {
            JSONObject contentJson = new JSONObject(content);
            localPath = contentJson.optString("localPath", "");
            // optInt truncates fractional numbers, so a duration of 2.7 becomes 2. The int is then
            // widened to long.
            duration = (long) contentJson.optInt("duration", -1);
            extension = JsonStringMap.a(contentJson.optJSONObject("extension"));
        } catch (JSONException e) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }
        // duration <= 0 rejects both the missing-key default of -1 and an explicit 0, even though
        // the error text mentions only -1.
        if (TextUtils.isEmpty(localPath) || duration <= 0) {
            if (jsFunctionCallback != null) {
                jsFunctionCallback.callback(new JsException(-2, "localPath is null or duration is -1."));
            }
            return;
        }
        final ImVoiceContent audioContent = new ImVoiceContent();
        audioContent.a = localPath;
        audioContent.d = duration;
        final HashMap<String, String> extensionMap = extension;
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                ImSendCallback sendCallback = new ImSendCallback() {

                    @Override
                    public final void a(ImMessage message) {
                        if (jsFunctionCallback != null) {
                            // Passes a literal null first argument, which is the same value as
                            // mCallbackStr in the other send methods.
                            jsFunctionCallback.callback(null, message.a().toString());
                        }
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                if (audioContent != null && !TextUtils.isEmpty(audioContent.a)) {
                    audioContent.a(ImContentType.CONTENT_TYPE_AUDIO);
                    conversation.a(audioContent, extensionMap, sendCallback, "sendAudio");
                } else {
                    sendCallback.a(new ImException(-2, "local path is null."));
                }
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "sendAudio getConversation fail: " + conversationId + "/" + content + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("resendMessage")
    public void resendMessage(final String conversationId, final String messageId, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "resendMessage: " + conversationId + "/" + messageId);
        ImService.a().a(conversationId, new ImConversationCallback() {

            @Override
            public final void a(ImConversation conversation) {
                String cid = conversationId;
                String localMessageId = messageId;
                ImSendCallback sendCallback = new ImSendCallback() {

                    @Override
                    public final void a(ImMessage message) {
                        if (jsFunctionCallback != null) {
                            jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, message.a().toString());
                        }
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    }
                };
                // Both ids are checked only after the conversation lookup. The lookup itself uses
                // conversationId, so the id check mostly catches an empty messageId.
                if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(localMessageId)) {
                    sendCallback.a(new ImException(-2, "conversation or message id is null."));
                    return;
                }
                AIMMsgService aIMMsgService = conversation.j.d;
                if (aIMMsgService != null) {
                    // The resend request carries the conversation id and the local message id,
                    // with its third field null. The send listener reports the resent message, or
                    // an error, through sendCallback.
                    aIMMsgService.ResendMessage(new AIMMsgReSendMessage(cid, localMessageId, null), new ImSendMessageListener(sendCallback), null);
                    return;
                }
                sendCallback.a(new ImException(-4, "you are not login."));
                ImLog.a("IMConversation", String.format("%s, you are not login.", "resendMessage fail"));
            }

            @Override
            public final void a(ImException error) {
                ImLog.b(AjxModuleIm.TAG, "resendMessage getConversation fail: " + conversationId + "/" + messageId + "/" + error.getMessage());
                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
            }
        });
    }

    @AjxMethod("createGroupConversation")
    public void createGroupConversation(String param, final JsFunctionCallback jsFunctionCallback) {
        BizDebugLog.d("paas.im", "AjxModuleIm", "createGroupConversation(),param:" + param);
        // With no callback there is no way to report anything, so the request is only logged and
        // dropped. Every group method in this module follows that rule.
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "createGroupConversation() callback is null.");
        } else if (TextUtils.isEmpty(param)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "createGroupConversation() param is null.");
        } else {
            try {
                JSONObject paramJson = new JSONObject(param);
                JSONArray memberIdArray = paramJson.optJSONArray("memberIds");
                ArrayList memberIdList = new ArrayList();
                if (memberIdArray != null) {
                    for (int i = 0; i < memberIdArray.length(); i++) {
                        // Each entry must be a JSON string. Any other entry raises a JSONException,
                        // which the catch below reports.
                        Object memberId = memberIdArray.opt(i);
                        if (!(memberId instanceof String)) {
                            throw new JSONException("memberIds[" + i + "] is not a string");
                        }
                        memberIdList.add((String) memberId);
                    }
                }
                JSONObject extensionJson = paramJson.optJSONObject("extension");
                // The map is sized to the extension's key count, 0 when absent. Each value is read
                // with optString, so numbers and nested objects arrive as their string forms.
                HashMap<String, String> extension = new HashMap<>(extensionJson == null ? 0 : extensionJson.length());
                if (extensionJson != null) {
                    Iterator<String> keys = extensionJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        extension.put(key, extensionJson.optString(key));
                    }
                }
                ImService service = ImService.a();
                // optString yields "" for a missing key, so title, icon, bizType and creatorNick
                // are never null when passed to the param builder.
                String title = paramJson.optString("title");
                String icon = paramJson.optString("icon");
                String bizType = paramJson.optString("bizType");
                String creatorNick = paramJson.optString("creatorNick");
                ImGroupCallback groupCallback = new ImGroupCallback() {

                    @Override
                    public final void a(ImConversation conversation) {
                        if (jsFunctionCallback != null) {
                            jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, conversation.a().toString());
                        }
                        BizDebugLog.d("paas.im", AjxModuleIm.TAG, "onSuccess()");
                    }

                    @Override
                    public final void a(ImException error) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                        ImLog.b(AjxModuleIm.TAG, "onFailure(),error:" + error.toString());
                    }
                };
                AIMGroupService aIMGroupService = service.b.f;
                // A missing group service and an empty member list both produce -2, not the -4
                // used elsewhere, so a logged-out caller sees "param is invalid". For example,
                // {"memberIds":[]} fails here.
                if (aIMGroupService == null || memberIdList.size() == 0) {
                    groupCallback.a(new ImException(-2, "create group param is invalid."));
                    ImLog.b("IMService", "create group param is invalid." + ",aimGroupService:" + aIMGroupService + ",uidList:" + memberIdList);
                    return;
                }
                // ImConversationUtil.a assembles the SDK creation param from the members, the text
                // fields and the extension. The listener then reports the new conversation, which
                // success serialises to JSON.
                aIMGroupService.CreateGroupConversation(ImConversationUtil.a(memberIdList, title, icon, bizType, creatorNick, extension), new ImConversationListener(groupCallback));
            } catch (JSONException e) {
                // Reached for malformed param JSON and for a non-string member entry. Either way
                // JS gets -2 with the parser's message.
                jsFunctionCallback.callback(new JsException(-2, "exception:" + e.getMessage()));
                ImLog.b(TAG, "createGroupConversation() exception:" + e.getMessage());
            }
        }
    }

    @AjxMethod("disbandGroup")
    public void disbandGroup(final String conversationId, final JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "disbandGroup() callback is null.");
        } else if (TextUtils.isEmpty(conversationId)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "disbandGroup() param is null.");
        } else {
            ImService.a().a(conversationId, new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    // Login is checked after the lookup succeeds. A logged-out state fails with -4
                    // before any group service is touched.
                    if (!ImService.a().b()) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, String.format("%s, you are not login.", "disbandGroup() fail")));
                        ImLog.b(AjxModuleIm.TAG, "disbandGroup() not login.");
                        return;
                    }
                    String cid = conversationId;
                    ImGroupCallback groupCallback = new ImGroupCallback() {

                        @Override
                        public final void a(ImConversation group) {
                            AjxModuleIm.this.successCallback(jsFunctionCallback);
                            BizDebugLog.d("paas.im", AjxModuleIm.TAG, "disbandGroup()-onSuccess().");
                        }

                        @Override
                        public final void a(ImException error) {
                            AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                            ImLog.b(AjxModuleIm.TAG, "disbandGroup()-onFailure(),error:" + error.toString());
                        }
                    };
                    AIMGroupService aIMGroupService = conversation.j.f;
                    // cid was validated before the lookup, so in practice a missing group service
                    // is what leads to -2 here.
                    if (aIMGroupService == null || TextUtils.isEmpty(cid)) {
                        groupCallback.a(new ImException(-2, "disband group param is null."));
                        ImLog.b("IMConversation", "disband group param is null." + ",aimGroupService:" + aIMGroupService + ",cid:" + cid);
                        return;
                    }
                    aIMGroupService.Dismiss(cid, new ImGroupCompleteListener(groupCallback));
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    ImLog.b(AjxModuleIm.TAG, "disbandGroup getConversation fail: " + error.toString());
                }
            });
        }
    }

    @AjxMethod("quitGroup")
    public void quitGroup(final String conversationId, final String nick, final JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "quitGroup() callback is null.");
        } else if (TextUtils.isEmpty(conversationId)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "quitGroup() param is null.");
        } else {
            ImService.a().a(conversationId, new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    if (!ImService.a().b()) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, String.format("%s, you are not login.", "quitGroup() fail")));
                        ImLog.b(AjxModuleIm.TAG, "quitGroup not login.");
                        return;
                    }
                    String operatorNick = nick;
                    String cid = conversationId;
                    ImGroupCallback groupCallback = new ImGroupCallback() {

                        @Override
                        public final void a(ImConversation group) {
                            AjxModuleIm.this.successCallback(jsFunctionCallback);
                            BizDebugLog.d("paas.im", AjxModuleIm.TAG, "quitGroup onSuccess()");
                        }

                        @Override
                        public final void a(ImException error) {
                            AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                            ImLog.b(AjxModuleIm.TAG, "quitGroup onFailure(): " + error.toString());
                        }
                    };
                    AIMGroupService aIMGroupService = conversation.j.f;
                    if (aIMGroupService == null || TextUtils.isEmpty(cid)) {
                        groupCallback.a(new ImException(-2, "quit group param error."));
                        ImLog.b("IMConversation", "quit group param error." + ",aimGroupService:" + aIMGroupService + ",cid:" + cid);
                        return;
                    }
                    // The operator nick is passed as given and is never validated, so null or ""
                    // reaches the SDK unchanged.
                    aIMGroupService.Leave(new AIMGroupLeave(operatorNick, cid), new ImGroupCompleteListener(groupCallback));
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    ImLog.b(AjxModuleIm.TAG, "quitGroup getConversation fail: " + error.toString());
                }
            });
        }
    }

    @AjxMethod("updateGroupTitle")
    public void updateGroupTitle(final String conversationId, final String title, final String nick, final JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "updateGroupTitle() callback is null.");
        } else if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(title)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "updateGroupTitle() param is null,convID:" + conversationId + ",title:" + title);
        } else {
            ImService.a().a(conversationId, new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    if (!ImService.a().b()) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, String.format("%s, you are not login.", "updateGroupTitle() fail")));
                        return;
                    }
                    String operatorNick = nick;
                    String cid = conversationId;
                    String newTitle = title;
                    ImGroupCallback groupCallback = new ImGroupCallback() {

                        @Override
                        public final void a(ImConversation group) {
                            AjxModuleIm.this.successCallback(jsFunctionCallback);
                            BizDebugLog.d("paas.im", AjxModuleIm.TAG, "updateGroupTitle onSuccess()");
                        }

                        @Override
                        public final void a(ImException error) {
                            AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                            ImLog.b(AjxModuleIm.TAG, "updateGroupTitle onFailure() " + error.toString());
                        }
                    };
                    AIMGroupService aIMGroupService = conversation.j.f;
                    if (aIMGroupService == null || TextUtils.isEmpty(cid) || TextUtils.isEmpty(newTitle)) {
                        groupCallback.a(new ImException(-2, "update group title param error."));
                        ImLog.b("IMConversation", "update group title param error." + ",aimGroupService:" + aIMGroupService + ",nick:" + operatorNick + ",cid:" + cid + ",title:" + newTitle);
                        return;
                    }
                    // The SDK call updates the group's default title, carrying the operator nick,
                    // the conversation id and the new title.
                    aIMGroupService.UpdateDefaultTitle(new AIMGroupUpdateTitle(operatorNick, cid, newTitle), new ImGroupCompleteListener(groupCallback));
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    ImLog.b(AjxModuleIm.TAG, "updateGroupTitle getConversation fail: " + error.toString());
                }
            });
        }
    }

    @AjxMethod("updateGroupIcon")
    public void updateGroupIcon(final String conversationId, final String iconPath, final String nick, final JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "updateGroupIcon() callback is null.");
        } else if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(iconPath)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "updateGroupIcon() param is null,convID:" + conversationId + ",icon:" + iconPath);
        } else {
            try {
                // The icon path is checked on the calling thread before any lookup. A
                // SecurityException while probing the file is reported exactly like a missing
                // file.
                if (!new File(iconPath).exists()) {
                    jsFunctionCallback.callback(new JsException(-2, "icon file is not exist."));
                    ImLog.b(TAG, "updateGroupIcon() icon file is not exist,conversationId:" + conversationId + ",icon:" + iconPath);
                    return;
                }
            } catch (SecurityException unused) {
                jsFunctionCallback.callback(new JsException(-2, "icon file is not exist."));
                ImLog.b(TAG, "updateGroupIcon() icon file is not exist,conversationId:" + conversationId + ",icon:" + iconPath);
                return;
            }
            ImService.a().a(conversationId, new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    if (!ImService.a().b()) {
                        String message = String.format("%s, you are not login.", "updateGroupIcon() fail");
                        AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, message));
                        ImLog.b(AjxModuleIm.TAG, "updateGroupIcon() " + message);
                        return;
                    }
                    String operatorNick = nick;
                    String cid = conversationId;
                    String icon = iconPath;
                    ImGroupCallback groupCallback = new ImGroupCallback() {

                        @Override
                        public final void a(ImConversation group) {
                            AjxModuleIm.this.successCallback(jsFunctionCallback);
                            BizDebugLog.d("paas.im", AjxModuleIm.TAG, "updateGroupIcon() onSuccess()");
                        }

                        @Override
                        public final void a(ImException error) {
                            AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                            ImLog.b(AjxModuleIm.TAG, "updateGroupIcon()- onFailure() " + error.getMessage());
                        }
                    };
                    AIMGroupService aIMGroupService = conversation.j.f;
                    if (aIMGroupService == null || TextUtils.isEmpty(cid) || TextUtils.isEmpty(icon)) {
                        groupCallback.a(new ImException(-2, "update group icon param error."));
                        ImLog.b("IMConversation", "update group icon param error." + ",nick:" + operatorNick + ",cid:" + cid + ",iconPath:" + icon);
                        return;
                    }
                    // The local icon path goes to the SDK as given, inside an AIMGroupUpdateIcon
                    // with the operator nick and conversation id.
                    aIMGroupService.UpdateIcon(new AIMGroupUpdateIcon(operatorNick, cid, icon), new ImGroupCompleteListener(groupCallback));
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    ImLog.b(AjxModuleIm.TAG, "updateGroupIcon getConversation fail: " + error.toString());
                }
            });
        }
    }

    @AjxMethod("addMembers")
    public void addMembers(final String conversationId, final String operatorNick, final String memberIds, final JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "addMembers() callback is null.");
        } else if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(memberIds)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "addMembers() param is null,convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
        } else {
            ImService.a().a(conversationId, new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    if (!ImService.a().b()) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, String.format("%s, you are not login.", "addMembers() fail")));
                        ImLog.b(AjxModuleIm.TAG, "addMembers() error not login,convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
                        return;
                    }
                    String nick = operatorNick;
                    String cid = conversationId;
                    ArrayList members = new ArrayList();
                    try {
                        // memberIds must be a JSON array of objects with "uid" and "nick". An
                        // entry that is not an object makes getJSONObject throw JSONException,
                        // which the catch below reports.
                        JSONArray memberArray = new JSONArray(memberIds);
                        int length = memberArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject memberJson = memberArray.getJSONObject(i);
                            // A missing "uid" or "nick" becomes "", so an object like {} still
                            // adds a member with empty fields.
                            members.add(new ImGroupMember(memberJson.optString("uid"), memberJson.optString("nick")));
                        }
                        ImAddMembersCallback membersCallback = new ImAddMembersCallback() {

                            @Override
                            public final void a() {
                                AjxModuleIm.this.successCallback(jsFunctionCallback);
                                BizDebugLog.d("paas.im", AjxModuleIm.TAG, "addMembers()-OnSuccess()," + "convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
                            }

                            @Override
                            public final void a(ImException error) {
                                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                                ImLog.b(AjxModuleIm.TAG, "addMembers()-OnFailure()," + "convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
                            }
                        };
                        AIMGroupService aIMGroupService = conversation.j.f;
                        if (aIMGroupService == null || TextUtils.isEmpty(cid) || members.size() == 0) {
                            membersCallback.a(new ImException(-2, "add members param is error"));
                            ImLog.b("IMConversation", "add members param is error" + ",aimGroupService:" + aIMGroupService + ",cid:" + cid + ",members:" + members);
                            return;
                        }
                        // Unlike removeMembers, adding uses an ImAddMembersCallback callback, which reports success
                        // without a group object.
                        aIMGroupService.AddMembers(ImConversationUtil.a(nick, cid, members), new ImAddMembersListener(membersCallback));
                    } catch (JSONException unused) {
                        jsFunctionCallback.callback(new JsException(-2, "members is error."));
                        ImLog.b(AjxModuleIm.TAG, "addMembers() param is error,convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
                    }
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    ImLog.b(AjxModuleIm.TAG, "addMembers getConversation fail: " + error.toString());
                }
            });
        }
    }

    @AjxMethod("removeMembers")
    public void removeMembers(final String conversationId, final String operatorNick, final String memberIds, final JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "removeMembers() callback is null.");
        } else if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(memberIds)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "removeMembers() param is null,convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
        } else {
            ImService.a().a(conversationId, new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    if (!ImService.a().b()) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, String.format("%s, you are not login.", "removeMembers() fail")));
                        ImLog.b(AjxModuleIm.TAG, "removeMembers() not login,convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
                        return;
                    }
                    String nick = operatorNick;
                    String cid = conversationId;
                    ArrayList<ImGroupMember> members = new ArrayList<>();
                    try {
                        // Parsed in the same way as addMembers, with the same rule that each entry
                        // must be an object.
                        JSONArray memberArray = new JSONArray(memberIds);
                        int length = memberArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject memberJson = memberArray.getJSONObject(i);
                            members.add(new ImGroupMember(memberJson.optString("uid"), memberJson.optString("nick")));
                        }
                        ImGroupCallback groupCallback = new ImGroupCallback() {

                            @Override
                            public final void a(ImConversation group) {
                                AjxModuleIm.this.successCallback(jsFunctionCallback);
                                BizDebugLog.d("paas.im", AjxModuleIm.TAG, "removeMembers()- onSuccess()," + "convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
                            }

                            @Override
                            public final void a(ImException error) {
                                AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                                ImLog.b(AjxModuleIm.TAG, "removeMembers()- onFailure()," + "convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick + ",error:" + error.toString());
                            }
                        };
                        AIMGroupService aIMGroupService = conversation.j.f;
                        if (aIMGroupService == null || TextUtils.isEmpty(cid) || members.size() == 0) {
                            groupCallback.a(new ImException(-2, "remove members param error."));
                            ImLog.b("IMConversation", "remove members param error." + ",aimGroupService:" + aIMGroupService + ",cid:" + cid + ",memberSize:" + members.size());
                            return;
                        }
                        // Uses ImConversationUtil.b to build a removal param, and success is
                        // reported without the group object.
                        aIMGroupService.RemoveMembers(ImConversationUtil.b(nick, cid, members), new ImGroupCompleteListener(groupCallback));
                    } catch (JSONException unused) {
                        jsFunctionCallback.callback(new JsException(-2, "members is error."));
                        ImLog.b(AjxModuleIm.TAG, "removeMembers() param is error,convID:" + conversationId + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick);
                    }
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    ImLog.b(AjxModuleIm.TAG, "removeMembers getConversation fail: " + error.toString());
                }
            });
        }
    }

    @AjxMethod("loadLocalMembers")
    public void loadLocalMembers(final String conversationId, final String offset, final String count, final JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "loadLocalMembers() callback is null.");
        } else if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(offset) || TextUtils.isEmpty(count) || !TextUtils.isDigitsOnly(offset) || !TextUtils.isDigitsOnly(count)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "loadLocalMembers() param is null,convID:" + conversationId + ",offset:" + offset + ",count:" + count);
        } else {
            ImService.a().a(conversationId, new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    if (!ImService.a().b()) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, String.format("%s, you are not login.", "loadLocalMembers() fail")));
                        ImLog.b(AjxModuleIm.TAG, "loadLocalMembers() not login,convID:" + conversationId + ",offset:" + offset + ",count:" + count);
                        return;
                    }
                    String cid = conversationId;
                    // Long.valueOf parses the digit strings checked above into the start position
                    // and the page size.
                    long startPos = Long.valueOf(offset);
                    long memberCount = Long.valueOf(count);
                    ImGroupMembersPageCallback membersCallback = new ImGroupMembersPageCallback() {

                        @Override
                        public final void a(List<ImGroupMemberInfo> list) {
                            JSONArray memberArray = new JSONArray();
                            // A null or empty page yields "[]", so JS always gets a JSON array,
                            // never null.
                            if (list != null && list.size() > 0) {
                                for (ImGroupMemberInfo member : list) {
                                    memberArray.put(member.a());
                                }
                            }
                            jsFunctionCallback.callback(null, memberArray.toString());
                            BizDebugLog.d("paas.im", AjxModuleIm.TAG, "loadLocalMembers()-OnSuccess()," + "convID:" + conversationId + ",offset:" + offset + ",count:" + count + ",data:" + memberArray.toString());
                        }

                        @Override
                        public final void a(ImException error) {
                            AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                            ImLog.b(AjxModuleIm.TAG, "loadLocalMembers-OnFailure():" + error.toString());
                        }
                    };
                    AIMGroupService aIMGroupService = conversation.j.f;
                    if (aIMGroupService == null || TextUtils.isEmpty(cid)) {
                        membersCallback.a(new ImException(-2, "list group members param error."));
                        ImLog.b("IMConversation", "list group members param error." + ",cid:" + cid + ",startPos:" + startPos + ",count:" + memberCount);
                        return;
                    }
                    // Reads members of the local group data, from startPos for memberCount
                    // entries, through the page listener.
                    aIMGroupService.ListLocalMembers(cid, startPos, memberCount, new ImGroupMembersPageListener(membersCallback));
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    ImLog.b(AjxModuleIm.TAG, "loadLocalMembers getConversation fail: " + error.toString());
                }
            });
        }
    }

    @AjxMethod("loadAllMembers")
    public void loadAllMembers(final String conversationId, final JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback == null) {
            ImLog.b(TAG, "loadAllMembers() callback is null.");
        } else if (TextUtils.isEmpty(conversationId)) {
            jsFunctionCallback.callback(new JsException(-2, "param is null."));
            ImLog.b(TAG, "loadAllMembers() param is null,convID:" + conversationId);
        } else {
            ImService.a().a(conversationId, new ImConversationCallback() {

                @Override
                public final void a(ImConversation conversation) {
                    if (!ImService.a().b()) {
                        AjxModuleIm.this.failCallback(jsFunctionCallback, new ImException(-4, String.format("%s, you are not login.", "loadAllMembers() fail")));
                        ImLog.b(AjxModuleIm.TAG, "loadAllMembers() not login,convID:" + conversationId);
                        return;
                    }
                    String cid = conversationId;
                    ImGroupMembersCallback membersCallback = new ImGroupMembersCallback() {

                        @Override
                        public final void a(List<ImGroupMemberInfo> list) {
                            JSONArray memberArray = new JSONArray();
                            if (list != null && list.size() > 0) {
                                for (ImGroupMemberInfo member : list) {
                                    memberArray.put(member.a());
                                }
                            }
                            jsFunctionCallback.callback(AjxModuleIm.this.mCallbackStr, memberArray.toString());
                            BizDebugLog.d("paas.im", AjxModuleIm.TAG, "loadAllMembers() OnRefresh()," + "convID:" + conversationId + ",members:" + memberArray.toString());
                        }

                        @Override
                        public final void a(ImException error) {
                            AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                            ImLog.b(AjxModuleIm.TAG, "loadAllMembers OnFailure():" + error.toString());
                        }
                    };
                    AIMGroupService aIMGroupService = conversation.j.f;
                    if (aIMGroupService == null || TextUtils.isEmpty(cid)) {
                        membersCallback.a(new ImException(-2, "list group members param error."));
                        ImLog.b("IMConversation", "list group members param error.,cid:" + cid);
                        return;
                    }
                    // Requests the full member list. The JSON array is built the same way as in
                    // loadLocalMembers.
                    aIMGroupService.ListAllMembers(cid, new ImGroupMembersListener(membersCallback));
                }

                @Override
                public final void a(ImException error) {
                    AjxModuleIm.this.failCallback(jsFunctionCallback, error);
                    ImLog.b(AjxModuleIm.TAG, "loadAllMembers getConversation fail: " + error.toString());
                }
            });
        }
    }

    @AjxMethod("addGroupConversationEventListener")
    public void addGroupConversationEventListener(JsFunctionCallback jsFunctionCallback) {
        // Under the shared lock, so a concurrent group event cannot be delivered while the list
        // switches from empty to non-empty.
        synchronized (LOCK_GROUP) {
            // The first JS listener registers this module with the IM service.
            if (this.mGroupListenerList.size() == 0) {
                ImService.a().d();
                ImGroupEventHub.b.add(this);
                BizDebugLog.d("paas.im", "IMService", "addGroupChangeListener()");
                ImService.a().d();
                ImGroupEventHub.c.add(this);
                BizDebugLog.d("paas.im", "IMService", "addGroupMemberChangeListener()");
            }
            // The contains check stops the same callback from being registered twice, which would
            // otherwise receive every group event twice.
            if (!this.mGroupListenerList.contains(jsFunctionCallback)) {
                this.mGroupListenerList.add(jsFunctionCallback);
            }
        }
    }

    @AjxMethod("removeGroupConversationEventListener")
    public void removeGroupConversationEventListener() {
        BizDebugLog.d("paas.im", "AjxModuleIm", "removeGroupConversationEventListener()");
        synchronized (LOCK_GROUP) {
            // Removes every JS group listener at once. There is no per-callback removal.
            this.mGroupListenerList.clear();
        }
        ImService.a().d();
        // Hub removal happens outside the lock and is unconditional, so it is harmless when this
        // module was never added. The next add finds the list empty and registers again.
        ImGroupEventHub.b.remove(this);
        BizDebugLog.d("paas.im", "IMService", "removeGroupChangeListener()");
        ImService.a().d();
        ImGroupEventHub.c.remove(this);
        BizDebugLog.d("paas.im", "IMService", "removeGroupMemberChangeListener()");
    }

    @AjxMethod("downloadAudio")
    public void downloadAudio(String url, final JsFunctionCallback jsFunctionCallback, final JsFunctionCallback progressCallback) {
        // Requires a URL and a result callback. progressCallback is optional, and a missing one
        // only silences progress reports.
        if (TextUtils.isEmpty(url) || jsFunctionCallback == null) {
            ImLog.b(TAG, "downloadAudio param is error url:" + url + ",resultCallback:" + jsFunctionCallback + ",progressCallback:" + progressCallback);
            return;
        }
        BizDebugLog.d("paas.im", TAG, "downloadAudio-url:" + url);
        ImAudioLoader loader = ImAudioLoader.a();
        ImDownloadCallback downloadCallback = new ImDownloadCallback() {

            @Override
            public final void a(String path) {
                JsFunctionCallback resultCallback = jsFunctionCallback;
                if (resultCallback == null) {
                    ImLog.b(AjxModuleIm.TAG, "downloadAudio jsFunctionCallback is null.");
                } else if (TextUtils.isEmpty(path)) {
                    // A success with an empty path is turned into failure code -9.
                    AjxModuleIm.this.failCallback(resultCallback, new ImException(-9, "downloaded file path is empty!"));
                } else {
                    resultCallback.callback(null, path);
                    BizDebugLog.d("paas.im", AjxModuleIm.TAG, "downloadAudio-onSuccess:" + path);
                }
            }

            @Override
            public final void a(long current, long total) {
                JsFunctionCallback callback = progressCallback;
                if (callback == null) {
                    ImLog.b(AjxModuleIm.TAG, "downloadAudio-onProgress.");
                    return;
                }
                // Progress goes to JS as one JSON object, for example
                // {"current":512,"total":2048}.
                JSONObject progressJson = new JSONObject();
                try {
                    progressJson.put("current", current);
                    progressJson.put("total", total);
                } catch (JSONException e) {
                    ImLog.b(AjxModuleIm.TAG, "downloadAudio-onProgress build json error:" + Log.getStackTraceString(e));
                }
                callback.callback(null, progressJson.toString());
            }

            @Override
            public final void a(ImException error) {
                String stackTraceString = Log.getStackTraceString(error);
                JsFunctionCallback resultCallback = jsFunctionCallback;
                if (resultCallback == null) {
                    ImLog.b(AjxModuleIm.TAG, "downloadAudio-onFailure:" + stackTraceString);
                    return;
                }
                // The SDK code is replaced by -9, and the message is the full stack trace text of
                // the original error.
                AjxModuleIm.this.failCallback(resultCallback, new ImException(-9, stackTraceString));
                ImLog.b(AjxModuleIm.TAG, "downloadAudio-onFailure:" + Log.getStackTraceString(error));
            }
        };
        // Strips the "im_" prefix once. For example, "im_abc" becomes "abc", while "abc" is left
        // as is.
        if (url.startsWith("im_")) {
            url = url.substring("im_".length());
        }
        AIMMediaService aIMMediaService = loader.d.e;
        // Without a media service, the failure goes through the same callback as a download error,
        // with code -4.
        if (aIMMediaService == null) {
            ImException error = new ImException(-4, String.format("%s, you are not login.", "load audio fail, url: " + url));
            downloadCallback.a(error);
            ImLog.b("IMImageLoader", error.toString());
            return;
        }
        // The cache key is Md5CacheKey.a applied to the SDK's GetUrlConstantPart result for the
        // URL. getAudioFilePath computes the same key, so both see one cache entry.
        String cacheKey = Md5CacheKey.a(aIMMediaService.GetUrlConstantPart(url));
        String cachedPath = loader.a_3.b(cacheKey);
        // A cached file is delivered through loader.a without starting a download.
        if (!TextUtils.isEmpty(cachedPath)) {
            loader.a(cachedPath, downloadCallback, null);
            return;
        }
        ImAudioLoader.a task;
        // Lookup and insertion in the running-task map happen under its lock, so two concurrent
        // requests for one key cannot both create a task.
        synchronized (loader.c) {
            ImAudioLoader.a runningTask = loader.c.get(cacheKey);
            // If a task for this key is already running and accepts the extra callback, this
            // request joins it. Otherwise a new task replaces the map entry.
            if (runningTask != null && runningTask.a(downloadCallback)) {
                return;
            }
            task = loader.new a(loader.c, url, cacheKey, downloadCallback);
            loader.c.put(cacheKey, task);
        }
        // Submitted after the lock is released, so task execution never holds the map's lock.
        loader.b.a(task);
    }

    @AjxMethod(invokeMode = "sync", value = "getAudioFilePath")
    public String getAudioFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            ImLog.b(TAG, "getAudioFilePath() error url is empty!");
            // An empty URL returns "" at once, without touching the loader.
            return "";
        }
        ImAudioLoader loader = ImAudioLoader.a();
        if (url.startsWith("im_")) {
            url = url.substring("im_".length());
        }
        AIMMediaService aIMMediaService = loader.d.e;
        if (aIMMediaService == null) {
            ImLog.b("IMImageLoader", new ImException(-4, String.format("%s, you are not login.", "load audio fail, url: " + url)).toString());
            return "";
        }
        // Strips the prefix and builds the key exactly as downloadAudio does, then returns
        // whatever the cache holds for that key.
        return loader.a_3.b(Md5CacheKey.a(aIMMediaService.GetUrlConstantPart(url)));
    }

    /**
     * Turns the service's error into a JsException carrying the same numeric code and message. A
     * null callback or a null error sends nothing.
     */
    private void failCallback(JsFunctionCallback jsFunctionCallback, ImException error) {
        if (jsFunctionCallback != null && error != null) {
            jsFunctionCallback.callback(new JsException(error.a, error.getMessage()));
        }
    }

    /**
     * Success with no payload: the callback receives only mCallbackStr, which is null.
     */
    private void successCallback(JsFunctionCallback jsFunctionCallback) {
        if (jsFunctionCallback != null) {
            jsFunctionCallback.callback(this.mCallbackStr);
        }
    }

    /**
     * Title, icon, member-count and owner changes all go through notifyGroupEvent under their own
     * JS event names.
     */
    @Override
    public void OnTitleChanged(List<ImConversation> list) {
        notifyGroupEvent("onGroupTitleChanged", list);
    }

    @Override
    public void OnIconChanged(List<ImConversation> list) {
        notifyGroupEvent("onGroupIconChanged", list);
    }

    @Override
    public void OnMemberCountChanged(List<ImConversation> list) {
        notifyGroupEvent("onGroupMemberCountChanged", list);
    }

    @Override
    public void OnOwnerChanged(List<ImConversation> list) {
        notifyGroupEvent("onGroupOwnerChanged", list);
    }

    /**
     * The three silence-related events are received but not relayed, so JS listeners never see
     * them.
     */
    @Override
    public void OnGroupSilenceAllChanged(List<ImConversation> list) {
    }

    @Override
    public void OnGroupSilencedStatusChanged(List<ImConversation> list) {
    }

    @Override
    public void OnGroupSilencedEndtimeChanged(List<ImConversation> list) {
    }

    @Override
    public void OnGroupAdminChanged(List<ImConversation> list) {
        notifyGroupEvent("onGroupOwnerChanged", list);
    }

    @Override
    public void OnDismissed(List<String> list) {
        // Dismissal and kick events carry plain conversation ids, so they go through
        // notifyGroupConversationChange rather than the conversation serialiser.
        notifyGroupConversationChange("onGroupDispand", list);
    }

    @Override
    public void OnKicked(List<String> list) {
        notifyGroupConversationChange("onGroupKicked", list);
    }

    @Override
    public void OnAdded(List<ImGroupMemberInfo> list) {
        // Member additions, removals and updates become a JSON array of member objects, each one
        // produced by member.a().
        notifyGroupMemberEvent("onAddedGroupMembers", list);
    }

    @Override
    public void OnRemoved(List<ImGroupMemberInfo> list) {
        notifyGroupMemberEvent("onRemovedGroupMembers", list);
    }

    @Override
    public void OnUpdated(List<ImGroupMemberInfo> list) {
        notifyGroupMemberEvent("onUpdatedGroupMembers", list);
    }

    private void notifyGroupEvent(String actionName, List<ImConversation> list) {
        synchronized (LOCK_GROUP) {
            // The payload is serialised once under the lock and the same string is sent to every
            // listener, in the order they were added.
            String data = ImConversationUtil.a(list).toString();
            Iterator<JsFunctionCallback> it = this.mGroupListenerList.iterator();
            while (it.hasNext()) {
                it.next().callback(actionName, data);
            }
            BizDebugLog.d("paas.im", TAG, "actionName:" + actionName + ",data:" + data);
        }
    }

    private void notifyGroupMemberEvent(String actionName, List<ImGroupMemberInfo> list) {
        synchronized (LOCK_GROUP) {
            JSONArray memberArray = new JSONArray();
            // A null or empty list is sent as "[]" rather than being skipped, so listeners are
            // called even when no members are listed.
            if (list != null && !list.isEmpty()) {
                for (ImGroupMemberInfo member : list) {
                    memberArray.put(member.a());
                }
            }
            String data = memberArray.toString();
            Iterator<JsFunctionCallback> it = this.mGroupListenerList.iterator();
            while (it.hasNext()) {
                it.next().callback(actionName, data);
            }
            BizDebugLog.d("paas.im", TAG, "actionName:" + actionName + " data:" + data);
        }
    }

    private void notifyGroupConversationChange(String actionName, List<String> list) {
        synchronized (LOCK_GROUP) {
            JSONArray idArray = new JSONArray();
            // Each id is put into the array as is. For example, ids c1 and c2 become ["c1","c2"].
            if (list != null && list.size() > 0) {
                for (String conversationId : list) {
                    idArray.put(conversationId);
                }
            }
            String data = idArray.toString();
            Iterator<JsFunctionCallback> it = this.mGroupListenerList.iterator();
            while (it.hasNext()) {
                it.next().callback(actionName, data);
            }
            BizDebugLog.d("paas.im", TAG, "actionName:" + actionName + " data:" + data);
        }
    }

    @Override
    public void onModuleDestroy() {
        JsFunctionCallback jsFunctionCallback = this.mBizServiceCallback;
        String bizType = this.mBizType;
        // Dispatcher removal runs only when both the callback and its key are set. Both fields are
        // cleared afterwards either way.
        if (!(jsFunctionCallback == null || TextUtils.isEmpty(bizType))) {
            ImBizDispatcher.a().b(bizType, jsFunctionCallback);
        }
        this.mBizServiceCallback = null;
        this.mBizType = null;
        if (this.mConversationCallbackMap != null) {
            // Each conversation is detached using the two-argument removal with the shared
            // listener, the form used at teardown, not the id-only form used by
            // setConversationEventListener.
            for (String conversationId : this.mConversationCallbackMap.keySet()) {
                ImMessageEventHub.a().b(conversationId, this.mMessageListener);
            }
            // Cleared after the hub removals, so no stray event can find a callback once teardown
            // finishes.
            this.mConversationCallbackMap.clear();
        }
        // Reuses the JS-facing removal, which clears all group listeners and unregisters this
        // module from both group hubs.
        removeGroupConversationEventListener();
        // The base class teardown runs only after every native registration is gone.
        super.onModuleDestroy();
        BizDebugLog.d("paas.im", TAG, "onDestroy: " + toString());
    }
}
