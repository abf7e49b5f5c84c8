/* Stand-in for the AJX3 JavaScript engine's handle on a script function: calling it hands the
   arguments back to whoever made the call (the listener given at construction), and every call is
   kept so that the caller can read the arguments back. */
package com.autonavi.minimap.ajx3.core;

import java.util.ArrayList;
import java.util.List;

public class JsFunctionCallback {

    /** Receives the arguments of each call, as the script function would. */
    public interface Listener {
        Object onCallback(Object... args);
    }

    private final Listener mListener;
    private final List<Object[]> mCalls = new ArrayList<>();

    public JsFunctionCallback() {
        this(null);
    }

    public JsFunctionCallback(Listener listener) {
        mListener = listener;
    }

    public Object callback(Object... args) {
        if (args == null) {
            args = new Object[] {null};
        }
        synchronized (mCalls) {
            mCalls.add(args);
        }
        return mListener == null ? null : mListener.onCallback(args);
    }

    public boolean isForMock() {
        return false;
    }

    /** The arguments of every call, oldest first. */
    public List<Object[]> getCalls() {
        synchronized (mCalls) {
            return new ArrayList<>(mCalls);
        }
    }

    /** The arguments of the last call, or null when it was never called. */
    public Object[] getLastArgs() {
        synchronized (mCalls) {
            return mCalls.isEmpty() ? null : mCalls.get(mCalls.size() - 1);
        }
    }
}
