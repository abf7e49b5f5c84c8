/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: receives a page of messages, oldest first, and whether older ones remain. */
package com.alibaba.android.ark;

import java.util.ArrayList;

public interface AIMMsgListListener {
    void OnSuccess(ArrayList<AIMMessage> messages, boolean hasMore);

    void OnFailure(AIMError error);
}
