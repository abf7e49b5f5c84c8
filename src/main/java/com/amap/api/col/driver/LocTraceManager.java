/*
 * Runs a location client on its own handler thread and turns location fixes and order changes into
 * records for TraceUploader. start, stop and setOrder post messages with what values 0, 1 and 2 to
 * TraceHandler. The handler then creates and starts the client, destroys it, or records an order
 * change, so the client and the stored order are handled on the trace thread. Each valid fix is
 * cached and queued as a vehicle record, paired with the current order and vehicle. The
 * constructor must complete init for any message to be delivered. After destroy, every post is
 * ignored.
 */
package com.amap.api.col.driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.trace.TraceConfig;
import com.amap.api.trace.UploadListener;

public final class LocTraceManager {
    /**
     * The looper loop inside super.run ends only after quit or quitSafely from destroy. The client
     * is then stopped and released on this thread, after the last message has been handled.
     */
    final class TraceHandlerThread extends HandlerThread {
        public TraceHandlerThread(String name) {
            super(name);
        }

        @Override
        public final void run() {
            try {
                super.run();
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                    locationClient = null;
                }
            } catch (Throwable e) {
                ErrorReporter3.reportException(e, "LocTraceManager$MyHandlerThread", "run");
            }
        }
    }

    /**
     * Handles the three message kinds on the trace thread: 0 starts location, 1 stops it, and 2
     * applies an order. Any other what value is ignored.
     */
    final class TraceHandler extends Handler {
        TraceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            Object data = msg.obj;
            switch (msg.what) {
                case 0:
                    // The constructor normally creates the option. One built here sets only the
                    // interval, without the constructor's address and HTTP timeout settings.
                    if (locationOption == null) {
                        locationOption = new AMapLocationClientOption();
                        locationOption.setInterval(traceInterval);
                    }
                    // The client survives across starts until a stop destroys it and nulls it, so
                    // a start after a stop builds a new client with the same listener.
                    if (locationClient == null) {
                        locationClient = new AMapLocationClient(context);
                        locationClient.setLocationListener(locationListener);
                    }

                    // The option is reapplied on every start, so an interval changed through
                    // setConfig while stopped takes effect here.
                    locationClient.setLocationOption(locationOption);
                    locationClient.startLocation();
                    break;
                // Destroys the client so the next start builds a new one, then drops every message
                // still queued unless a start has been requested since this stop.
                case 1:
                    if (locationClient != null) {
                        locationClient.stopLocation();
                        locationClient.onDestroy();
                        locationClient = null;
                    }
                    synchronized (lock) {
                        if (traceHandler != null && !started)
                            traceHandler.removeCallbacksAndMessages(null);
                    }
                    break;
                case 2:
                    try {
                        // msg.obj is the copy made in setOrder. A null obj clears the stored
                        // order, and no record is uploaded for the clearing.
                        OrderInfo order = null;
                        if (data != null)
                            order = (OrderInfo) data;
                        if (order == null) {
                            LocTraceManager.this.order = null;
                            if (TraceConfig.DEBUG) {
                                TraceUtil.logWithLevel(0);
                            }
                        } else {
                            if (TraceConfig.DEBUG) {
                                new StringBuilder("设置订单:").append(order.toJson());
                                TraceUtil.logWithLevel(0);
                            }
                            // 订单号与状态都未变化时不再上报
                            boolean isRepeat = false;
                            if (LocTraceManager.this.order == null) {
                                if (TraceConfig.DEBUG) {
                                    new StringBuilder("设置新订单，订单信息:").append(order.toJson());
                                    TraceUtil.logWithLevel(0);
                                }
                            } else if (LocTraceManager.this.order.getOrderId().equals(order.getOrderId()) && LocTraceManager.this.order.getStatus() == order.getStatus()) {
                                isRepeat = true;
                            } else if (TraceConfig.DEBUG) {
                                new StringBuilder("订单状态改变，上次状态：").append(LocTraceManager.this.order.getStatus()).append("， 新状态：").append(order.getStatus());
                                TraceUtil.logWithLevel(0);
                            }

                            if (!isRepeat) {
                                // The timestamp is when the change is handled here. buildOrderJson
                                // sends it as statusTime.
                                final TraceRecord tr = new TraceRecord();
                                tr.setTimestamp(System.currentTimeMillis());
                                // The manager keeps its own copy, while the record holds the
                                // message's object. A later order message cannot alter a record
                                // that is already queued.
                                LocTraceManager.this.order = order.copy();
                                if (uploader != null) {
                                    tr.setVehicle(LocTraceManager.this.vehicle);
                                    tr.setOrder(order);
                                    // lastLocation is null until the first valid fix.
                                    // buildOrderJson skips records without a location, so an order
                                    // change handled before any fix is consumed without being
                                    // sent.
                                    tr.setLocation(LocTraceManager.this.lastLocation);
                                    uploader.addOrderRecord(tr);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure, such as an obj that is not an OrderInfo, ends handling of
                        // this message silently.
                        break;
                    }
            }

        }
    }

    private TraceHandlerThread traceThread = null;
    private TraceHandler traceHandler = null;
    AMapLocationClient locationClient = null;
    AMapLocationClientOption locationOption = null;
    TraceUploader uploader = null;
    private UploadListener uploadListener = null;

    /**
     * Held around building and sending a message in postMessage, and while a stop clears the
     * queue.
     */
    byte[] lock = new byte[1];

    /**
     * Interval in milliseconds passed to the location option. Changed through setConfig.
     */
    private long traceInterval = 3000L;
    private VehicleInfo vehicle = null;
    /**
     * Written only by message 2 on the trace thread, and read by the location listener for every
     * vehicle record.
     */
    private OrderInfo order = null;
    //缓存成功定位的定位信息
    private AMapLocation lastLocation = null;

    /**
     * Set once init succeeds and never cleared, so init never builds a second thread, even after
     * destroy.
     */
    boolean initialized = false;
    private Context context = null;
    /**
     * Written by start and stop on the caller's thread. The stop handler reads it under lock to
     * decide whether to clear the queue.
     */
    boolean started = false;

    /**
     * Error code 0 marks a successful fix. Success only feeds the uploader, and failure only
     * notifies uploadListener, so lastLocation keeps the last good fix through failures.
     */
    AMapLocationListener locationListener = new AMapLocationListener(){
        @Override
        public final void onLocationChanged(AMapLocation location) {
            try {
                if (location.getErrorCode() == 0) {
                    if (TraceConfig.DEBUG) {
                        new StringBuilder("定位成功, 经纬度:[").append(location.getLongitude()).append(",").append(location.getLatitude()).append("]");
                        TraceUtil.logWithLevel(0);
                    }

                    // Fixes rejected by LocationUtil.isValid are neither cached nor uploaded.
                    if (LocationUtil.isValid(location)) {
                        // The clone keeps the cached fix, and the records built from it, apart
                        // from the object the client handed in.
                        LocTraceManager.this.lastLocation = location.clone();
                        TraceRecord tr = new TraceRecord();
                        tr.setLocation(LocTraceManager.this.lastLocation);
                        tr.setOrder(LocTraceManager.this.order);
                        tr.setVehicle(LocTraceManager.this.vehicle);
                        if (uploader != null) {
                            uploader.addVehicleRecord(tr);
                        }
                    }
                } else {
                    //onLocationFailed
                    if (uploadListener != null) {
                        uploadListener.onLocationFail(location.getErrorCode(), location.getErrorInfo(), location.getLocationDetail());
                    }

                    if (TraceConfig.DEBUG) {
                        new StringBuilder("定位失败, errorCode:").append(location.getErrorCode()).append(", 失败原因：").append(location.getLocationDetail());
                        TraceUtil.logWithLevel(1);
                    }

                }
            } catch (Throwable e) {
                if (TraceConfig.DEBUG) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * The initial option turns off address lookup, sets an 8000 ms HTTP timeout and applies the
     * default interval. It then starts the trace thread. Failures are reported rather than thrown,
     * so the manager may exist without a handler, and then every posted call does nothing.
     */
    public LocTraceManager(Context context) {
        try {
            this.context = context;

            this.locationOption = new AMapLocationClientOption();
            this.locationOption.setNeedAddress(false);
            this.locationOption.setHttpTimeOut(8000L);
            this.locationOption.setInterval(this.traceInterval);

            this.init();
        } catch (Throwable e) {
            ErrorReporter3.reportException(e, "LocTraceManager", "<init>");
        }

    }

    /**
     * Kept here as well as on the uploader, because location failures go to the listener directly
     * from this class.
     */
    public final void setUploadListener(UploadListener uploadListener) {
        if (TraceConfig.DEBUG) {
            TraceUtil.logWithLevel(0);
        }

        this.uploadListener = uploadListener;
        if (uploader != null) {
            uploader.setUploadListener(this.uploadListener);
        }
    }

    /**
     * Ignored while already started. A null vehicle makes copy throw, which resets started to
     * false and posts nothing.
     */
    public final void start(VehicleInfo vehicle) {
        if (started) {
            if (TraceConfig.DEBUG) {
                TraceUtil.logWithLevel(0);
            }
        } else {
            if (TraceConfig.DEBUG) {
                TraceUtil.logWithLevel(0);
            }

            try {
                this.vehicle = vehicle.copy();
                // started is set before the post. A stop message still waiting in the queue then
                // sees started as true and does not wipe out this start message.
                started = true;
                this.postMessage(0, null);
            } catch (Throwable e) {
                started = false;
            }

        }
    }

    /**
     * Only the flag changes at once. The client is torn down later on the trace thread. The
     * vehicle, order and cached location are kept for the next start.
     */
    public final void stop() {
        started = false;
        this.postMessage(1, null);
        if (TraceConfig.DEBUG) {
            TraceUtil.logWithLevel(0);
        }

    }

    /**
     * On API 18 and later, quitSafely still runs messages that are already due. quit drops them.
     * Either way, the thread's run then releases the client.
     */
    @SuppressLint("NewApi")
    public final void destroy() {
        if (this.traceThread != null) {
            if (Build.VERSION.SDK_INT >= 18)
                this.traceThread.quitSafely();
            else
                this.traceThread.quit();
        }

        // With the handler gone, postMessage ignores later calls. Because initialized stays true,
        // the thread is not rebuilt.
        this.traceHandler = null;
        this.traceThread = null;
        if (TraceConfig.DEBUG) {
            TraceUtil.logWithLevel(0);
        }

    }

    /**
     * A null config changes nothing. The new interval reaches a running client at once, from the
     * caller's thread.
     */
    public final void setConfig(TraceConfig config) {
        if (config != null) {
            long rate = config.getTraceInterval();
            if (traceInterval != rate) {
                traceInterval = rate;
            }
            if (locationOption == null)
                locationOption = new AMapLocationClientOption();
            locationOption.setInterval(this.traceInterval);
            if (locationClient != null) {
                locationClient.setLocationOption(locationOption);
            }
        }
    }

    public final boolean isStarted() {
        return started;
    }

    public final void setOrder(OrderInfo order) {
        // The order is copied before queuing, so edits the caller makes afterwards do not change
        // what the trace thread applies.
        this.postMessage(2, order != null ? order.copy() : null);
        if (TraceConfig.DEBUG) {
            TraceUtil.logWithLevel(0);
        }

    }

    /**
     * A null vehicle is ignored. Otherwise the copy replaces the vehicle at once, without a
     * message, and the next location record or order change uses it.
     */
    public final void setVehicle(VehicleInfo vehicle) {
        if (vehicle == null) {
            if (TraceConfig.DEBUG) {
                TraceUtil.logWithLevel(1);
            }

        } else {
            if (TraceConfig.DEBUG) {
                TraceUtil.logWithLevel(0);

            }

            this.vehicle = vehicle.copy();
        }
    }

    private void init() {
        try {
            if (!this.initialized) {
                if (TraceConfig.DEBUG) {
                    TraceUtil.logWithLevel(0);
                }

                this.traceThread = new TraceHandlerThread("traceThread");
                this.traceThread.setPriority(5);
                this.traceThread.start();
                // HandlerThread.getLooper blocks until the started thread has prepared its looper,
                // so the handler is bound to a live looper.
                this.traceHandler = new TraceHandler(traceThread.getLooper());
                this.uploader = new TraceUploader(this.context);
                this.initialized = true;
            }
        } catch (Throwable e) {
            ErrorReporter3.reportException(e, "LocTraceManager", "init");
        }

    }

    /**
     * Does nothing when the handler is null, either after a failed init or after destroy. Sending
     * under lock keeps a post from interleaving with the queue clearing done by a stop message.
     */
    private void postMessage(int what, Object obj) {
        if (traceHandler != null) {
            synchronized (this.lock) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = obj;
                traceHandler.sendMessage(msg);
            }
        }
    }
}
