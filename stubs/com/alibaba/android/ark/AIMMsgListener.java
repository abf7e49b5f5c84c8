/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: receives the messages that arrive for the signed-in user, the changes to them (recall) and the ones he deleted. */
package com.alibaba.android.ark;

import java.util.List;

public interface AIMMsgListener {
    void OnAddedMessages(List<AIMMessage> messages);

    void OnChangedMessages(List<AIMMessage> messages);

    void OnRemovedMessages(List<AIMMessage> messages);
}
