package com.amap.api.col.driver;

/**
 * Result type of UserInfoUpload.parseResponse. It adds nothing to ResponseBase.
 */
public final class ProtocolResult extends ResponseBase<Object> {
}
