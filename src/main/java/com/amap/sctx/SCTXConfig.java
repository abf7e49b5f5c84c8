package com.amap.sctx;

import android.util.SparseArray;

import com.amap.api.col.driver.BaseNetRequest;

/**
 * Global settings of the route-sharing SDK: version, product id and the texts of its error codes.
 */
public final class SCTXConfig {
    /**
     * Texts for the error and notice codes reported through DriverRouteCallback.onError.
     */
    private static final SparseArray<String> ERRORS = new SparseArray<String>();

    static {
        ERRORS.put(0, "成功");
        ERRORS.put(1000, "轨迹上传连续失败");
        ERRORS.put(1001, "导航算路失败[errorCode:");
        ERRORS.put(1002, "协议解析错误");
        ERRORS.put(1003, "网络连接失败");
        ERRORS.put(1004, "乘客修改了途经点");
        ERRORS.put(1005, "乘客修改了终点");
        ERRORS.put(1011, "乘客修改了上车点");
        ERRORS.put(3006, "算路失败");
        ERRORS.put(3007, "乘客选路成功");
        ERRORS.put(3008, "乘客选择的路线不存在");
        ERRORS.put(4001, "GPS信号弱");
    }

    public static String getVersion() {
        return "3.9.2.21";
    }

    /** The product id is sent as cpProduct by the driver-side requests. */
    public static void setProductId(String productId) {
        // A static field, so the id applies to every later request in the process.
        BaseNetRequest.productId = productId;
    }

    public static String getErrorDetail(int code) {
        String detail = ERRORS.get(code);
        // Codes not in the table get a generic text with the code, so the result is never null.
        return detail != null ? detail : "未知错误(" + code + ")";
    }
}
