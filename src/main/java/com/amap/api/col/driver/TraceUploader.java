/*
 * Buffers vehicle and order records in two lists and uploads them in batches on a single-thread
 * executor. Each add appends a record under lock, trimming the oldest past a limit, and submits an
 * UploadTask unless one is running. The task drains both lists. It posts orders first, then
 * vehicles, each as a JSON body with signed query parameters. When an upload returns false, the
 * task puts that batch back at the front of its list. UploadListener gets one outcome for each
 * batch attempted. uploadKey and firstUploadDone are static, so all instances share them.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.trace.TraceConfig;
import com.amap.api.trace.UploadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TraceUploader {
    private ThreadPoolExecutor executor;
    /**
     * Gzip stays on for requests until a response with code 10000 arrives. That turns it off for
     * every instance from then on.
     */
    private static boolean firstUploadDone = false;
    /**
     * Core and maximum sizes are both 1, so uploads run one at a time, in submission order.
     */
    private static int corePoolSize = 1;
    private static int maxPoolSize = 1;
    private static long keepAliveTime = 20000L;
    private static TimeUnit timeUnit;
    private static int queueCapacity;
    /**
     * Guards both record lists, including the move of records into and back out of a running task.
     */
    private Object lock = new Object();
    /**
     * Set only when a task starts running, not when it is submitted. Three adds made before the
     * thread picks up the first task therefore submit three tasks, and the later ones find empty
     * lists and do nothing.
     */
    private volatile boolean uploading = false;
    private Context context = null;
    private ThreadFactory threadFactory = new ThreadFactory(){
        @Override
        public final Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("SyncDataThread");
            return thread;
        }
    };
    private UploadListener uploadListener = null;
    List<TraceRecord> vehicleRecords = new ArrayList();
    List<TraceRecord> orderRecords = new ArrayList();
    /**
     * Fetched from ApiKeyProvider whenever it is empty, on every add and every upload until a
     * non-empty key is obtained.
     */
    private static String uploadKey = "";

    /**
     * A failure to create the executor is swallowed. Each add calls ensureExecutor again.
     */
    public TraceUploader(Context context) {
        try {
            this.context = context;
            this.ensureExecutor();
        } catch (Throwable e) {
        }

    }

    /**
     * DiscardPolicy drops a rejected task without an exception. Keep-alive only affects threads
     * beyond the core size, and core equals maximum here, so the single worker is not timed out.
     */
    private void ensureExecutor() {
        if (this.executor == null) {
            ArrayBlockingQueue queue = new ArrayBlockingQueue(queueCapacity);
            this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, queue, this.threadFactory, new ThreadPoolExecutor.DiscardPolicy());
        }

    }

    public final void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public final void addVehicleRecord(TraceRecord record) {
        if (TextUtils.isEmpty(uploadKey))
            uploadKey = ApiKeyProvider.getKey(context);
        this.ensureExecutor();
        synchronized(this.lock) {
            if (this.vehicleRecords == null) {
                this.vehicleRecords = new ArrayList();
            }

            // Trim example: at 100 records nothing is removed and the list grows to 101. At 101
            // the oldest is removed before the add, so normal adds stay at 101. A failed batch put
            // back by UploadTask skips this check, so the list can grow past that, and each later
            // add removes only one record.
            if (this.vehicleRecords.size() > 100) {
                this.vehicleRecords.remove(0);
            }

            this.vehicleRecords.add(record);
            // A running task has already drained the lists. Records added during its upload wait
            // until a later add submits another task.
            if (!this.uploading) {
                this.executor.execute(new TraceUploader.UploadTask());
            }

        }
    }

    /**
     * Same buffering, trimming and submission rules as addVehicleRecord, applied to the order
     * list.
     */
    public final void addOrderRecord(TraceRecord record) {
        if (TextUtils.isEmpty(uploadKey))
            uploadKey = ApiKeyProvider.getKey(context);
        this.ensureExecutor();
        synchronized(this.lock) {
            if (this.orderRecords == null) {
                this.orderRecords = new ArrayList();
            }

            if (this.orderRecords.size() > 100) {
                this.orderRecords.remove(0);
            }

            this.orderRecords.add(record);
            if (!this.uploading) {
                this.executor.execute(new TraceUploader.UploadTask());
            }

        }
    }

    static {
        // Milliseconds, so the 20000 keep-alive is 20 seconds.
        timeUnit = TimeUnit.MILLISECONDS;
        // One thread with a 5-slot queue. Under the executor's discard policy, a sixth waiting
        // task is dropped silently. The record has already been added by then, so it stays
        // buffered.
        queueCapacity = 5;
    }

    /**
     * Holds this run's snapshot of the two lists. The shared lists are free for new records while
     * the network calls run.
     */
    final class UploadTask implements Runnable {
        List<TraceRecord> vehicles = new ArrayList();
        List<TraceRecord> orders = new ArrayList();

        UploadTask() {
        }

        @Override
        public final void run() {
            try {
                uploading = true;
                // Both lists are drained in one locked step, so each record belongs to exactly one
                // batch.
                synchronized(lock) {
                    if (orderRecords != null && orderRecords.size() > 0) {
                        orders.addAll(orderRecords);
                        orderRecords.clear();
                    }

                    if (vehicleRecords != null && vehicleRecords.size() > 0) {
                        vehicles.addAll(vehicleRecords);
                        vehicleRecords.clear();
                    }
                }

                // Orders go before vehicles, and a failed order batch does not stop the vehicle
                // upload.
                if (this.orders.size() > 0) {
                    if (!this.upload(2, this.orders)) {
                        synchronized(lock) {
                            // Prepending keeps the retried, older records ahead of any added
                            // during the upload. No size cap is applied here.
                            orderRecords.addAll(0, this.orders);
                        }
                    }

                    this.orders.clear();
                }

                if (this.vehicles.size() > 0) {
                    if (!this.upload(1, this.vehicles)) {
                        synchronized(lock) {
                            vehicleRecords.addAll(0, this.vehicles);
                        }
                    }

                    this.vehicles.clear();
                }
            } catch (Throwable e) {
            } finally {
                // Cleared even when an exception escapes, so later adds can submit again.
                uploading = false;
            }

        }

        /**
         * state 0 means a response with code 10000. 1 means no network, an empty response or an
         * exception. 2 means a response with any other code. The return value is true whenever a
         * response was parsed, so only state 1 leads to the batch being put back. The listener is
         * called once per call: the offline branch reports and returns early, and every other path
         * reports at the end.
         */
        private boolean upload(int type, List<TraceRecord> records) {
            int state = 2;
            boolean resultOk = false;
            JSONObject options = null;
            ApiResult result = new ApiResult();

            String data = "";
            try {
                HttpRequest request = new HttpRequest(context);
                if (TextUtils.isEmpty(uploadKey))
                    uploadKey = ApiKeyProvider.getKey(context);
                String url;
                // Type 2 selects the order endpoint. Any other type selects the vehicle endpoint.
                if (2 == type) {
                    url = "https://tsapi.amap.com/v1/data/order";
                } else {
                    url = "https://tsapi.amap.com/v1/data/vehicle";
                }
                request.setUrl(url);

                Map<String, String> params = new HashMap();
                params.put("key", uploadKey);
                String ts = SecurityUtil.generateTs();
                // The signature covers the parameters while they hold only the key, with ts passed
                // separately. Putting ts or scode into params before this call would change the
                // signed string.
                String scode = SecurityUtil.buildScode(context, ts, ParamSigner.encodeParams(params));

                params.put("ts", ts);
                params.put("scode", scode);
                request.params = params;

                request.setConnectionTimeout(10000);
                request.setSoTimeout(10000);
                request.setGzipEnabled(!firstUploadDone);
                options = buildRequestJson(type, records);
                // If building the JSON failed, no body is set and data stays empty, yet the
                // request is still sent.
                if(options != null) {
                    data = options.toString();
                    request.setBody(data);
                }
                // Offline, no request is made and the batch is put back by the caller. The
                // listener gets state 1 here, not at the end.
                if (!LocationUtil.isNetworkAvailable(context)) {
                    result.setErrorCode(-1);
                    result.setErrorMessage("网络不可用");
                    result.setErrorDetail("网络不可用");

                    if (TraceConfig.DEBUG) {
                        StringBuffer msg = new StringBuffer();
                        if (type == 1) {
                            msg.append("上传车辆信息，");
                        } else {
                            msg.append("上传订单信息，");
                        }

                        msg.append("失败！！！");
                        msg.append("data:").append(data);
                        msg.append("error:").append(result.getErrorDetail().toString());
                        TraceUtil.logWithLevel(1);
                    }

                    if (uploadListener != null) {
                        uploadListener.onUploadFinished(1, type, data, result);
                    }

                    return false;
                } else {
                    HttpClient.init();
                    RequestInfo response = HttpClient.execute(request, false);
                    if (response != null) {
                        result = this.parseResponse(response.body);
                        // Any parsed response ends the batch, so it is not retried even when the
                        // server reports an error. Only code 10000 sets state 0 and turns gzip
                        // off.
                        if (result.getErrorCode() != 10000) {
                            resultOk = true;
                        } else {
                            if (!firstUploadDone) {
                                firstUploadDone = true;
                            }

                            resultOk = true;
                            state = 0;
                        }
                    } else {
                        result.setErrorCode(-1);
                        result.setErrorMessage("InnerError");
                        result.setErrorDetail("Response Body is empty!!");
                        state = 1;
                        resultOk = false;
                        TraceUtil.writeLog("upTrace", "uploadError, entity is null!");
                    }

                }
            } catch (Throwable e) {
                // A ConnectionException supplies its response code. Any other failure gets code
                // -1. Both leave resultOk false, so the batch is retried later.
                if (e instanceof ConnectionException) {
                    result.setErrorCode(((ConnectionException)e).getResponseCode());
                    result.setErrorMessage(((ConnectionException)e).getErrorMessage());
                    result.setErrorDetail(((ConnectionException)e).getErrorMessage());
                    state = 1;
                    TraceUtil.writeLog("upTrace", "uploadError, responseCode: " + ((ConnectionException)e).getResponseCode());
                } else {
                    result.setErrorCode(-1);
                    result.setErrorMessage("NetException");
                    result.setErrorDetail(e.getMessage());
                    state = 1;
                    TraceUtil.writeLog("upTrace", "uploadError, error: " + e.getMessage());
                }
            }

            if (TraceConfig.DEBUG) {
                StringBuffer msg = new StringBuffer();
                if (type == 1) {
                    msg.append("上传车辆信息，");
                } else {
                    msg.append("上传订单信息，");
                }

                if (state == 0) {
                    msg.append("成功！！！");
                    msg.append("data:").append(data);
                    TraceUtil.logWithLevel(0);
                } else {
                    msg.append("失败！！！");
                    msg.append("data:").append(data);
                    msg.append("error:").append(result.getErrorDetail().toString());
                    TraceUtil.logWithLevel(1);
                }

                msg.delete(0, msg.length());
            }


            if (uploadListener != null) {
                uploadListener.onUploadFinished(state, type, data, result);
            }

            return resultOk;
        }

        /**
         * Decodes the body as UTF-8 JSON. A missing errcode reads as 0, and since that is not
         * 10000 it is stored. Code 10000 is never written, so the result keeps ApiResult's own
         * default code. A null or empty body gives -1, and a parse failure gives -2.
         */
        private static ApiResult parseResponse(byte[] bytes) {
            ApiResult result = new ApiResult();

            try {
                if (bytes != null) {
                    String response = new String(bytes, "UTF-8");
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        int errCode = json.optInt("errcode", 0);
                        String errorMessage = json.optString("errmsg");
                        String errorDetail = json.optString("errdetail");

                        if (errCode != 10000) {
                            result.setErrorCode(errCode);
                        }

                        if (!TextUtils.isEmpty(errorMessage)) {
                            result.setErrorMessage(errorMessage);
                        }

                        if (!TextUtils.isEmpty(errorDetail)) {
                            result.setErrorDetail(errorDetail);
                        }
                    } else {
                        result.setErrorCode(-1);
                        result.setErrorMessage("NetworkError");
                        result.setErrorDetail("Response Body is null!!");
                    }
                } else {
                    result.setErrorCode(-1);
                    result.setErrorMessage("NetworkError");
                    result.setErrorDetail("Response Body is null!!");
                }
            } catch (Throwable e) {
                result.setErrorCode(-2);
                result.setErrorMessage("NetworkError");
                result.setErrorDetail("Response Body is null!!");
                TraceUtil.writeLog("upTrace", "uploadError, error:" + e.getMessage());
            }

            return result;
        }

        /**
         * The envelope holds msgid, type, key, time in milliseconds as a string, and data with one
         * array. Type 1 fills "vehicles" and type 2 fills "orders". Any other type yields an empty
         * "vehicles" array. Records whose builder returns null are skipped, so the array may be
         * empty. Any JSON failure returns null.
         */
        private static JSONObject buildRequestJson(int type, List<TraceRecord> records) {
            JSONObject result = null;
            String typeJson = "vehicles";

            try {
                JSONArray jrr = new JSONArray();
                if (type == 1) {
                    typeJson = "vehicles";
                    if (records != null && records.size() > 0) {
                        for (TraceRecord record : records) {
                            JSONObject jo = buildVehicleJson(record);
                            if (jo != null) {
                                jrr.put(jo);
                            }
                        }
                    }
                } else if (type == 2) {
                    typeJson = "orders";
                    if (records != null && records.size() > 0) {
                        for (TraceRecord record : records) {
                            JSONObject jo = buildOrderJson(record);
                            if (jo != null) {
                                jrr.put(jo);
                            }
                        }
                    }
                }

                JSONObject data = new JSONObject();
                data.put(typeJson, jrr);

                JSONObject root = new JSONObject();
                String msgid = "";
                try {
                    UUID uuid = UUID.randomUUID();
                    if (uuid != null) {
                        // A 36-character UUID with four dashes becomes 32 lowercase hex
                        // characters. If generation fails, msgid keeps its initial value.
                        msgid = uuid.toString().replace("-", "").toLowerCase();
                    }
                } catch (Throwable e) {
                }

                root.put("msgid", msgid);
                root.put("type", typeJson);
                root.put("key", uploadKey);
                root.put("time", String.valueOf(System.currentTimeMillis()));
                root.put("data", data);
                result = root;
            } catch (Throwable e) {
                result = null;
            }

            return result;
        }

        /**
         * A record needs both a vehicle and a location, or it is skipped. An order is optional and
         * adds only orderID.
         */
        private static JSONObject buildVehicleJson(TraceRecord record) {
            JSONObject ret = null;

            try {
                if (record != null) {
                    VehicleInfo vehicle = record.getVehicle();
                    OrderInfo order = record.getOrder();
                    AMapLocation location = record.getLocation();

                    if (vehicle != null && location != null) {
                        JSONObject obj = vehicle.toJson();
                        obj.put("location", LocationUtil.formatCoordinate(location.getLongitude()) + "," + LocationUtil.formatCoordinate(location.getLatitude()));
                        // TraceUtil truncates these values to three decimals. Speed is also
                        // converted, for example 2.5 m/s becomes 9.0.
                        obj.put("accuracy", TraceUtil.roundToThreeDecimals(location.getAccuracy()));
                        obj.put("direction", TraceUtil.roundToThreeDecimals(location.getBearing()));
                        //m/s -> km/h
                        obj.put("speed", TraceUtil.toKmh(location.getSpeed()));
                        obj.put("height", TraceUtil.roundToThreeDecimals(location.getAltitude()));
                        int convertedLocationType = 0;
                        // Location types other than GPS, Wi-Fi and cell all map to 0.
                        switch (location.getLocationType()) {
                            case AMapLocation.LOCATION_TYPE_GPS:
                                convertedLocationType = 1;
                                break;
                            case AMapLocation.LOCATION_TYPE_WIFI:
                                convertedLocationType = 2;
                                break;
                            case AMapLocation.LOCATION_TYPE_CELL:
                                convertedLocationType = 3;
                                break;
                        }
                        obj.put("locationtype", convertedLocationType);
                        // deviceTime is when the JSON is built, at upload time. timestamp is the
                        // time of the fix itself.
                        obj.put("deviceTime", System.currentTimeMillis());
                        obj.put("timestamp", location.getTime());
                        if (order != null)
                            obj.put("orderID", order.getOrderId());
                        ret = obj;
                    }
                }
            } catch (Throwable e) {
            }

            return ret;
        }

        /**
         * A record needs an order and a location, or it is skipped. The vehicle is optional. The
         * location is the last valid fix cached when the order change was handled.
         */
        private static JSONObject buildOrderJson(TraceRecord record) {
            JSONObject ret = null;

            try {
                if (record != null) {
                    OrderInfo order = record.getOrder();
                    VehicleInfo vehicle = record.getVehicle();
                    AMapLocation location = record.getLocation();
                    if (order != null && location != null) {
                        JSONObject obj = order.toJson();
                        // These placeholders overwrite any same-named keys from order.toJson.
                        // vehicleID and vehicleType are then replaced from the vehicle, or become
                        // an empty string and 0 without one.
                        obj.put("amapOID", "");
                        obj.put("vehicleID", "");
                        obj.put("vehicleType", "");
                        obj.put("type", 1);
                        obj.put("statusTime", record.getTimestamp());
                        if (vehicle != null) {
                            obj.put("vehicleID", vehicle.getVehicleId());
                            obj.put("vehicleType", vehicle.getVehicleType());
                        } else {
                            obj.put("vehicleID", "");
                            obj.put("vehicleType", 0);
                        }

                        obj.put("vehicleLocation", LocationUtil.formatCoordinate(location.getLongitude()) + "," + LocationUtil.formatCoordinate(location.getLatitude()));
                        // The three trip points are always sent as fixed zero coordinates.
                        obj.put("serviceStart", "0.0,0.0");
                        obj.put("chargeStart", "0.0,0.0");
                        obj.put("chargeEnd", "0.0,0.0");
                        ret = obj;
                    }
                }
            } catch (Throwable e) {
            }

            return ret;
        }
    }
}
