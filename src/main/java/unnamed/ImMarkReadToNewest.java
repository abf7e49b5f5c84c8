package unnamed;

import java.util.ArrayList;

/** Takes the newest message of a loaded page and marks the conversation read up to it. */
public class ImMarkReadToNewest implements ImMessageListCallback {

    private final ImConversation conversation;
    private final ImCallback callback;

    public ImMarkReadToNewest(ImConversation conversation, ImCallback callback) {
        this.conversation = conversation;
        this.callback = callback;
    }

    @Override
    public void a(ArrayList<ImMessage> messages, boolean hasMore) {
        // Nothing to mark: success is reported at once.
        if (messages.isEmpty()) {
            callback.a();
        } else {
            // Pages are oldest first, so the last item is the newest; its local id (c) is passed.
            conversation.a(messages.get(messages.size() - 1).c, callback);
        }
    }

    @Override
    public void a(ImException error) {
        callback.a(error);
    }
}
