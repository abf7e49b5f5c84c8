/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: receives a page of conversations. */
package com.alibaba.android.ark;

import java.util.ArrayList;

public interface AIMConversationListListener {
    void OnSuccess(ArrayList<AIMConversation> conversations);

    void OnFailure(AIMError error);
}
