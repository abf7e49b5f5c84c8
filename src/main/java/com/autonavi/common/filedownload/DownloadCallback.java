package com.autonavi.common.filedownload;

import com.autonavi.core.network.inter.response.HttpResponse;

import java.util.List;
import java.util.Map;

/** Progress of a file download, reported on the main thread. */
public interface DownloadCallback {

    /** The answer arrived: body length (-1 when unknown), headers and HTTP status. */
    void onStart(long contentLength, Map<String, List<String>> headers, int statusCode);

    /**
     * written counts bytes in the file so far; contentLength is the value onStart got, -1 when
     * unknown.
     */
    void onProgressUpdate(long written, long contentLength);

    /** The whole body is in the file; the response carries no body. */
    void onFinish(HttpResponse response);

    /**
     * @param statusCode HTTP status of the answer, 0 when none came
     * @param errorCode  that status for an error answer, else a ResponseException error code
     */
    void onError(int statusCode, int errorCode);
}
