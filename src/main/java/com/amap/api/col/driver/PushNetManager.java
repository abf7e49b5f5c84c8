/*
 * Keeps two channels for one order: an ApushClient that receives pushes and a SCTXWebSocketClient
 * used to send data. Incoming pushes are parsed into PushMessage and passed to the subclass
 * through onPushData, and websocket upload results go to onMessage. Connection changes and
 * exchange upload results are posted to the Handler from setHandler as codes 1000, 1001 and 2004.
 * setOrderProperty opens the connections and must come before sendData can succeed; disconnect or
 * release closes both. testMode changes which pushes are accepted and the flags passed to the
 * clients.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;

/**
 * 网络连接管理抽象类，负责管理、维护网络连接
 */
public abstract class PushNetManager {
    /**
     * Id of the order the websocket was last built for; setOrderProperty compares against it to
     * decide whether to rebuild.
     */
    protected String orderId;

    protected Context context = null;
    protected OrderProperty orderProperty = null;
    /**
     * Filters pushes, picks the connect, parse, send and request flags, and suppresses the 2004
     * message.
     */
    protected boolean testMode = false;

    /**
     * Target for posted messages; while it is null, postMessage and postEmptyMessage drop
     * everything.
     */
    private Handler handler = null;

    /**
     * Created only in the constructor when a context is given. After disconnect it stays null, so
     * later setOrderProperty and uploadExchange calls skip the push side.
     */
    private ApushClient pushConnection = null;
    private SCTXWebSocketClient websocket = null;

    private ApushClient.ClientListener pushListener = new ApushClient.ClientListener() {
        @Override
        public void onMessageReceived(final String msgId, final String content) {
            if (TextUtils.isEmpty(content)) {
                return;
            }

            // 测试环境下仅处理msgId为"0"的推送
            if (testMode && !"0".equals(msgId)) {
                return;
            }

            // The last argument is 0 in test mode and 1 otherwise. orderProperty is the one from
            // the latest setOrderProperty call, and is null before that call or after release.
            final PushMessage pushMessage = PushMessageParser.parse(
                    msgId, content, orderProperty, testMode ? 0 : 1);
            onPushData(pushMessage);
        }

        @Override
        public void onConnected() {
            TxLogger.info(testMode, orderId, "push连接成功");
            // Posted with no delay and no payload, so the handler sees only the what code.
            postEmptyMessage(1000, 0);
        }

        @Override
        public void onDisconnected() {
            TxLogger.info(testMode, orderId, "push断开连接");
            postEmptyMessage(1001, 0);
        }
    };

    private SCTXWebSocketClient.UploadCallback websocketListener = new SCTXWebSocketClient.UploadCallback() {
        @Override
        public void onUploadResult(int errCode, String requestId, String content) {
            PushNetManager.this.onMessage(errCode, requestId, content);
        }
    };

    /**
     * Guards handler access in postMessage and postEmptyMessage.
     */
    private Object lock = new Object();

    public PushNetManager(Context context) {
        this.context = context;
        if (this.context != null) {
            pushConnection = new ApushClient(context, pushListener);
        }
    }

    /*
     * 设置消息处理handler
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /*
     * 设置订单属性，建立连接
     */
    public final void setOrderProperty(final OrderProperty order) {
        // A null order or an empty order id leaves the connections and stored state untouched.
        if (order == null) {
            TxLogger.warn(testMode, "", "NetManager 设置订单信息出错，订单信息为空！！");
            return;
        }

        String orderId = order.getOrderId();
        if (TextUtils.isEmpty(orderId)) {
            TxLogger.warn(testMode, "", "NetManager 设置订单信息出错，订单ID为空！！");
            return;
        }

        if (pushConnection != null) {
            TxLogger.info(testMode, orderId, "开始建立push连接");
            // connect is called on every call, even when the order id is unchanged.
            pushConnection.connect(orderId, testMode ? 1 : 0);
        }
        try {
            // The websocket is built for the first order and rebuilt only when the id changes. The
            // orderId comparison runs only after an earlier call has set this.orderId.
            if (websocket == null) {
                websocket = new SCTXWebSocketClient(this.context, this.websocketListener, order, testMode);
            } else {
                if (!this.orderId.equals(orderId)) {
                    TxLogger.warn(testMode, orderId, "订单号由：" + this.orderId + " 改变为: " + orderId + " 重新建立websocket连接");
                    websocket.release();

                    websocket = new SCTXWebSocketClient(this.context, this.websocketListener, order, testMode);
                }
            }

        } catch (Throwable t) {
            // A failure building the websocket is only logged, and the order and id below are
            // stored anyway.
            TxLogger.exception(testMode, orderId, "AbstractBasicNetManager", "setOrderProperty", "", t);
        }


        this.orderProperty = order;
        this.orderId = orderId;
    }

    /*
     * 断开连接
     */
    public final void disconnect() {
        // Each client is closed in its own try, so a failure closing the push client does not keep
        // the websocket open.
        try {
            if (pushConnection != null) {
                pushConnection.disconnect();
                pushConnection = null;
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }

        try {
            if (websocket != null) {
                websocket.release();
                websocket = null;
            }
        } catch (Throwable e) {
            if (TxLogger.printStackTraces) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void onPushData(final PushMessage pushMessage);

    /*
     * 数据交互处理
     */
    protected abstract void onMessage(int errCode, String requestId, String content);

    public final boolean isConnected() {
        return websocket != null ? websocket.isConnected() : false;
    }

    public final boolean sendData(String data) {
        if (!isConnected()) {
            return false;
        }

        // Test mode sends with type 201 and normal mode with 202. False is returned without
        // sending while the websocket is missing or not connected.
        return websocket.sendMessage(testMode ? 201 : 202, data);
    }

    /*
     * 释放
     */
    public final void release() {
        // Context and orderProperty are cleared only after both connections are closed.
        disconnect();

        context = null;
        orderProperty = null;
    }

    /**
     * synchronized covers only handing the task to ThreadPool. The request itself runs later on a
     * pool thread and reads pushConnection there.
     */
    public final synchronized void uploadExchange(final String exchange) {
        if (pushConnection != null) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ErrorParcel errorParcel = null;
                    try {
                        TxLogger.info(testMode, orderId, "上传exchange消息，data:" + exchange);
                        // The request flag is 0 in test mode and 1 otherwise.
                        errorParcel = pushConnection.sendRequest(exchange, testMode ? 0 : 1);
                    } catch (AMapException2 e) {
                        errorParcel = new ErrorParcel();
                        errorParcel.code = e.getErrorCode();
                        errorParcel.message = e.getErrorMessage();
                        errorParcel.detail = SCTXConfig.getErrorDetail(e.getErrorCode());
                    } catch (Throwable e) {
                        TxLogger.warn(testMode, orderId, "上传exchange消息异常！！" + e.getMessage());
                    } finally {
                        // Codes 0 and 10000 are not logged as failures. A null parcel, left by an
                        // error other than AMapException2, is not logged here either.
                        if (errorParcel != null && errorParcel.code != 0 && errorParcel.code != 10000) {
                            TxLogger.warn(testMode, orderId, "上传exchange消息失败！！错误信息:" + errorParcel.code + ", " + errorParcel.detail);
                        }

                        // Only outside test mode is the outcome posted as 2004, with no purge and
                        // no delay. When the parcel is null, the message carries no bundle.
                        if (!testMode) {
                            postMessage(2004, errorParcel, false, 0);
                        }
                    }
                }
            });
        }
    }

    protected final void postMessage(
            final int reqCode, Parcelable parcelable, final boolean purge,
            final long delayMillis) {
        synchronized (lock) {
            if (handler != null) {
                Message message = Message.obtain();
                message.what = reqCode;
                if (parcelable != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("p_result", parcelable);
                    message.setData(bundle);
                }

                // purge drops messages with the same what code still waiting in the queue, so only
                // the newest one stays pending.
                if (purge) {
                    handler.removeMessages(reqCode);
                }
                synchronized (lock) {
                    if (handler == null || message == null) {
                        return;
                    }
                    // A positive delay schedules the message; zero or a negative value sends it at
                    // once.
                    if (delayMillis > 0) {
                        handler.sendMessageDelayed(message, delayMillis);
                        return;
                    }
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Same rules as postMessage, but with no payload and no purge.
     */
    public final void postEmptyMessage(final int reqCode, final long delayMillis) {
        synchronized (lock) {
            if (handler != null) {
                if (delayMillis > 0) {
                    handler.sendEmptyMessageDelayed(reqCode, delayMillis);
                } else {
                    handler.sendEmptyMessage(reqCode);
                }
            }
        }
    }
}
