/*
 * Opens and runs a push channel for one order and relays its events to a ClientListener. connect
 * builds PushRequestParams from the order, user type and a device identity kept in shared
 * preferences, turns them into a signed URL, and opens a PushConnection that reports to the single
 * ConnectionCallback. On connect or reconnect the callback asks for the unread count, then pulls
 * that many messages in batches. Every other message is passed to the listener. sendRequest reuses
 * the params stored by connect, so connect must run first for requests to carry order data, and
 * disconnect clears all state.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * apush 推送通道客户端
 */
public final class ApushClient {

    /** 推送通道连接客户端 */
    private PushConnection pushConnection;

    /**
     * Context given to the constructor; read by connect and sendRequest, and set to null by
     * disconnect.
     */
    private Context context;

    /**
     * Receiver of connection and message events; each callback checks it for null, so events
     * arriving after disconnect are dropped.
     */
    private ClientListener listener;

    /**
     * One object implements all four connection callback interfaces and is passed four times to
     * PushConnection.create.
     */
    private ConnectionCallback callback;

    private static String TAG = "SCTXApushClient";

    // 构造token所用参数
    private PushRequestParams tokenParams = null;

    /**
     * 构造函数
     *
     * @param context
     *            上下文
     * @param listener
     *            回调接口
     */
    public ApushClient(Context context, ClientListener listener) {
        this.listener = listener;
        this.context = context;
        // Built here so connect can register the same instance for connect, disconnect, message
        // and reconnect events.
        callback = new ConnectionCallback();
    }

    /**
     * 建立推送连接
     *
     * @param orderId
     *            订单id
     * @param userType
     *            用户类型
     */
    public void connect(String orderId, int userType) {
        // Params are rebuilt on each connect and kept in the field, because sendRequest reads
        // appName, orderId, userId and userType from them later.
        tokenParams = new PushRequestParams();
        tokenParams.setAppName("sctx");
        tokenParams.setUserType(userType);
        tokenParams.setOrderId(orderId);
        PushRequestParams requestParams = tokenParams;
        Context context = this.context;
        // The device identity is created only once and stored under "deviceInfo" in
        // "amap_sctx_config", so later connects on this install reuse the same value.
        String deviceIdentity = PrefsStore.getString(context, "amap_sctx_config",
                "deviceInfo");
        if (TextUtils.isEmpty(deviceIdentity)) {
            deviceIdentity = UUID.randomUUID().toString();
            PrefsStore.putString(context, "amap_sctx_config",
                    "deviceInfo", deviceIdentity);
        }
        // If buildUserId yields an empty id, a fresh random UUID is used instead; unlike the
        // device identity it is not stored, so it differs on each connect.
        String deviceId = CommonUtils.buildUserId(orderId, userType, deviceIdentity); // 根据订单和设备信息生成用户id
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        requestParams.setUserId(deviceId);
        // Must come after setUserId, because the URL carries userId and the signature is computed
        // over the same parameters.
        String urlBuilder = PushUrlBuilder.buildUrl(tokenParams, context);
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.put("Accept-Encoding", "gzip,deflate");
            headers.put("User-Agent", BuildConfig.userAgent);
            headers.put("X-INFO", SecurityUtil.buildXInfo(context, false));
            headers.put("platinfo",
                    String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s",
                            "3.9.2.21", "sctx"));
            headers.put("logversion", "2.1");

            // Outside the test environment a fixed channel name is used with a null server
            // argument; the test build supplies its own server and name from BuildConfig.
            if (!BuildConfig.isTestEnv) {
                pushConnection = PushConnection.create(null,
                        "amap_tsapi_sctx", urlBuilder, context,
                        callback, callback, callback, callback, headers);
            } else {
                pushConnection = PushConnection.create(BuildConfig.testPushServer,
                        BuildConfig.testPushName, urlBuilder, context,
                        callback, callback, callback, callback, headers);
            }
        } catch (Throwable e) {
            // Any failure while building headers or creating the connection is only printed;
            // pushConnection keeps its earlier value.
            e.printStackTrace();
        }
    }

    /**
     * 发送通道请求
     * @throws Throwable
     */
    public synchronized ErrorParcel sendRequest(String params, int routeType) throws Throwable {
        // Order fields are filled only when connect has stored tokenParams; otherwise the request
        // goes out with OrderRequest's own field values and only the params text is left out.
        OrderRequest data = new OrderRequest();
        if (tokenParams != null) {
            data.appName = tokenParams.getAppName();
            data.status = "0";
            data.orderId = tokenParams.getOrderId();
            data.routeType = routeType;
            data.version = 1;
            data.sdkType = tokenParams.getSdkType();
            data.userId = tokenParams.getUserId();
            data.userType = tokenParams.getUserType();
            data.data = params;
        }
        ExchangeParam configParam = new ExchangeParam(data);
        ExchangeResult result = (ExchangeResult) new ExchangeRequest(context, configParam).execute();
        // Returns null when the exchange yields no result, so callers must handle a null
        // ErrorParcel.
        return result != null ? result.toErrorParcel() : null;
    }

    /**
     * apush连接回调
     */
    final class ConnectionCallback implements
            ConnectCallback, DisconnectCallback, MessageCallback,
            ReconnectCallback {

        /**
         * 连接回调
         */
        @Override
        public void onConnect(PushConnection pushConnection, String userId, int clientCount) {
            try {
                if (TxLogger.verbose) {
                    TxLogger.debug("apush connect callback,userId:" + userId + ",clientCount:"
                            + clientCount);
                }
                // The first action on connect is an unread-count request; its reply comes back
                // through onMessage as msgType "reqUnReadMsgCount" and starts the batched pull.
                pushConnection.requestUnreadCount();
                if (listener != null) {
                    listener.onConnected();
                }
            } catch (JSONException e) {
                // 忽略
            }
        }

        /**
         * 断开连接回调
         */
        @Override
        public void onDisconnect() {
            if (TxLogger.verbose) {
                TxLogger.debug("apush disconnected");
            }
            if (listener != null) {
                listener.onDisconnected();
            }
        }

        /**
         * 重连回调
         */
        @Override
        public void onReconnect(PushConnection pushConnection, String userId, int clientCount) {
            try {
                if (TxLogger.verbose) {
                    TxLogger.debug("apush reConnect callback,userId:" + userId
                            + ",clientCount" + clientCount);
                }
                // Unlike onConnect, a reconnect also pulls 3 messages at once, in addition to
                // asking for the unread count.
                pushConnection.requestUnreadCount();
                pushConnection.pullMessages(3);
                if (listener != null) {
                    listener.onConnected();
                }
            } catch (JSONException e) {
                // 忽略
            }
        }

        /**
         * 消息接收回调
         */
        @Override
        public void onMessage(PushConnection pushConnection, JSONObject message) {
            try {
                if (TxLogger.verbose) {
                    TxLogger.debug("receive:" + message.toString());
                }
                // getString throws when "app" or "msgType" is missing, and the catch below then
                // drops the message silently; the value itself is not used.
                message.getString("app");
                String msgType = message.getString("msgType");
                String arg = message.optString("arg");
                message.optString("topic");
                if (msgType.equals("reqUnReadMsgCount")) {
                    if (TxLogger.verbose) {
                        TxLogger.debug("unread message count:"
                                + String.valueOf(arg));
                    }
                    // A non-numeric arg throws here and the message is dropped by the catch.
                    int count = Integer.parseInt(arg);
                    // 按每批最多500条分批请求
                    if (pushConnection != null) {
                        // Batches of at most 500: for a count of 1234, loopCount is 2, so two
                        // pulls of 500 run, then one pull of 234.
                        if (count > 500) {
                            int loopCount = count / 500;
                            for (int index = 0; index < loopCount; index++) {
                                pushConnection.pullMessages(500);
                            }
                            pushConnection.pullMessages(count - 500 * loopCount);
                        } else {
                            pushConnection.pullMessages(count);
                        }
                    }
                } else {
                    if (TxLogger.verbose) {
                        TxLogger.debug(" message :" + message.toString());
                    }
                    if (listener != null) {
                        // The listener gets the full raw JSON text, not just the arg field.
                        listener.onMessageReceived(msgType, message.toString());
                    }
                }
            } catch (Exception e) {
                // 忽略
            }

        }

    }

    /**
     * 关闭连接
     */
    public void disconnect() {
        try {
            if (pushConnection != null) {
                try {
                    // Close errors are printed and then ignored, so the field is still cleared
                    // below.
                    pushConnection.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                pushConnection = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // After this the instance holds no params, listener or context, and sendRequest stops
        // adding order fields.
        tokenParams = null;
        listener = null;
        callback = null;
        context = null;
    }

    /**
     * 收取消息的回调接口
     */
    public interface ClientListener {
        /** 连接上 */
        void onConnected();
        /** 连接断开 */
        void onDisconnected();
        /** 通知数据消息回调 */
        void onMessageReceived(String msgType, String message);

    }
}
