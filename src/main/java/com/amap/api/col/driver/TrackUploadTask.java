package com.amap.api.col.driver;

import android.content.Context;

import org.json.JSONObject;

/** Sends a track upload (POST v1/traffic/track/upload, JSON body); the answer is an UploadResult2. */
public final class TrackUploadTask extends KeyedNetRequest<TrackUploadRequest, UploadResult2> {
    /** Set while the same upload is tried over the long link instead. */
    public boolean longLinkEnabled = false;

    public TrackUploadTask(Context context, TrackUploadRequest request) {
        super(context, request);
        // useGet false sends the JSON from getEntityBytes as a POST body.
        this.useGet = false;
        this.productMode = true;
    }

    public TrackUploadRequest getUploadRequest() {
        return data;
    }

    @Override
    public byte[] getEntityBytes() {
        try {
            // The body is rebuilt from the request on each call. An encoding failure gives null.
            return data.toString().getBytes("utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected UploadResult2 parseResult(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        UploadResult2 result = new UploadResult2();
        // A missing errcode reads as 0.
        result.resultCode = json.optInt("errcode");
        result.resultMessage = json.optString("errmsg");
        result.resultDetail = json.optString("errdetail");
        return result;
    }

    @Override
    protected String getPath() {
        return "v1/traffic/track/upload";
    }
}
