/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: a failed call's code and reason. */
package com.alibaba.android.ark;

public class AIMError {
    public final int code;
    public final String reason;

    public AIMError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
