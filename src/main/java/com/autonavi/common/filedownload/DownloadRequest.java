package com.autonavi.common.filedownload;

import com.autonavi.core.network.inter.request.GetRequest;

/**
 * Downloads the URL's body into a file. Two downloads into the same file are the same request,
 * so cancelling a new one stops an older one still writing there.
 */
public class DownloadRequest extends GetRequest {

    private final String mSavePath;

    public DownloadRequest(String savePath) {
        mSavePath = savePath;
    }

    public String getSavePath() {
        return mSavePath;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the save path alone, which is how running downloads are keyed by file;
        // a null path equals nothing, not even itself.
        return o instanceof DownloadRequest && mSavePath != null && mSavePath.equals(((DownloadRequest) o).mSavePath);
    }

    @Override
    public int hashCode() {
        return mSavePath != null ? mSavePath.hashCode() : 0;
    }
}
