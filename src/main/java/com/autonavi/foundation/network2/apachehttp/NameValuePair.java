/*
 * Holds one name and value that never change after construction; the value may be null.
 */
package com.autonavi.foundation.network2.apachehttp;

/** One name=value pair of a query or form. */
public class NameValuePair {

    private final String mName;
    private final String mValue;

    public NameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        // Unlike URLEncodedUtils.format, nothing is encoded here, so the value "a b" prints as
        // "x=a b".
        return mValue == null ? mName : mName + "=" + mValue;
    }
}
