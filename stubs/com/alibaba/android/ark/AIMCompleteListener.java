/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: told when a call that returns nothing is done. */
package com.alibaba.android.ark;

public interface AIMCompleteListener {
    void OnSuccess();

    void OnFailure(AIMError error);
}
