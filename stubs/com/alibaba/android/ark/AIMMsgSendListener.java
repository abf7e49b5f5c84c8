/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: told whether a message was sent. */
package com.alibaba.android.ark;

public interface AIMMsgSendListener {
    void OnSuccess(AIMMessage message);

    void OnFailure(AIMError error);
}
