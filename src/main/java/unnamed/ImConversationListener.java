package unnamed;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMConversationListener;
import com.alibaba.android.ark.AIMError;

/** Hands a conversation the IM cloud created or found on as the app's conversation (kept in the cache). */
public class ImConversationListener implements AIMConversationListener {

    private final ImGroupCallback callback;

    public ImConversationListener(ImGroupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(AIMConversation conversation) {
        // Goes through the cache, so the app gets the one refreshed object for this id.
        callback.a(ImService.a().c.a(conversation));
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.a(ImException.a(error));
    }
}
