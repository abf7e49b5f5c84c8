/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: receives the conversation a call created or found. */
package com.alibaba.android.ark;

public interface AIMConversationListener {
    void OnSuccess(AIMConversation conversation);

    void OnFailure(AIMError error);
}
