/*
 * Holds a response's code, message, detail and a Parcelable payload for subclasses.
 */
package com.amap.api.col.driver;

import android.os.Parcelable;

public abstract class ResponseBase<T extends Parcelable> {
    public int code;
    public String message;
    public String detail;
    public T payload;
}
