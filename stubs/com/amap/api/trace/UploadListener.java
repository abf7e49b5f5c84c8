/* Stand-in for the trace SDK's upload callback (com.amap.api.trace): told of failed fixes and of each trace upload. */
package com.amap.api.trace;

import com.amap.api.col.driver.ApiResult;

public interface UploadListener {
    void onLocationFail(int errorCode, String errorInfo, String locationDetail);

    void onUploadFinished(int state, int type, String data, ApiResult result);
}
