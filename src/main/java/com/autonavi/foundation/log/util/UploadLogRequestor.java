package com.autonavi.foundation.log.util;

import android.net.Uri;

import com.autonavi.foundation.network.NetworkParam;
import com.autonavi.foundation.network2.app.ConfigerHelper;

/** The address a log file is uploaded to: the "log_upload_url" setting with the file's details. */
public class UploadLogRequestor {

    private final int mType;
    private final String mHeader;

    /**
     * @param type   what kind of log the file holds
     * @param header the file's first bytes, hex encoded
     */
    public UploadLogRequestor(int type, String header) {
        mType = type;
        mHeader = header;
    }

    /**
     * Built anew on each call, so a changed "log_upload_url" setting or a device id that appears
     * later is used. The parameters are added after any query the setting already has.
     */
    public String getURL() {
        return Uri.parse(ConfigerHelper.getInstance().getKeyValue("log_upload_url")).buildUpon()
                .appendQueryParameter("type", String.valueOf(mType))
                .appendQueryParameter("header", mHeader)
                .appendQueryParameter("diu", NetworkParam.getDiu())
                .build().toString();
    }
}
