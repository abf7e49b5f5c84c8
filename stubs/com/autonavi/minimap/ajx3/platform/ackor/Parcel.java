/* Stand-in for the AJX3 JavaScript engine's argument buffer: values written in order and read back
   in the same order after reset(). Event arguments are an int count followed by key/value strings. */
package com.autonavi.minimap.ajx3.platform.ackor;

import java.util.ArrayList;
import java.util.List;

public class Parcel {
    private final List<Object> mValues = new ArrayList<>();
    private int mPosition;

    public void writeInt(int value) {
        mValues.add(value);
    }

    public void writeBoolean(boolean value) {
        mValues.add(value);
    }

    public void writeString(String value) {
        mValues.add(value);
    }

    /** Rewinds reading to the first value written. */
    public void reset() {
        mPosition = 0;
    }

    public int readInt() {
        Object v = next();
        return v instanceof Integer ? (Integer) v : 0;
    }

    public boolean readBoolean() {
        Object v = next();
        return v instanceof Boolean && (Boolean) v;
    }

    public String readString() {
        Object v = next();
        return v == null ? null : String.valueOf(v);
    }

    private Object next() {
        return mPosition < mValues.size() ? mValues.get(mPosition++) : null;
    }
}
