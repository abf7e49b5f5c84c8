/*
 * Holds an exchange reply's error fields; toErrorParcel copies them unchanged into a new
 * ErrorParcel for handing on.
 */
package com.amap.api.col.driver;

/** Reply of the exchange endpoint. */
public class ExchangeResult {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public ErrorParcel toErrorParcel() {
        ErrorParcel parcel = new ErrorParcel();
        parcel.code = errorCode;
        parcel.message = errorMessage;
        parcel.detail = errorDetail;
        return parcel;
    }
}
