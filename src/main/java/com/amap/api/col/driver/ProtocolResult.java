package com.amap.api.col.driver;

/**
 * Result type of UserInfoUpload.parseResult. It adds nothing to ResponseBase.
 */
public final class ProtocolResult extends ResponseBase<android.os.Parcelable> {
}
