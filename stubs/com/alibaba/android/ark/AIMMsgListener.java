/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: receives the messages that arrive for the signed-in user and the changes to them (recall). */
package com.alibaba.android.ark;

import java.util.List;

public interface AIMMsgListener {
    void OnAddedMessages(List<AIMMessage> messages);

    void OnChangedMessages(List<AIMMessage> messages);
}
