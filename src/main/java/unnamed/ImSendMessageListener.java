package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgSendListener;

/** Answer of sending a message: notes the message's cloud id under its local id (for recall). */
public class ImSendMessageListener implements AIMMsgSendListener {

    private final ImSendCallback callback;

    public ImSendMessageListener(ImSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(AIMMessage message) {
        ImMessage sent = new ImMessage(message);
        // Noted before the callback, so a recall started from the callback can already find the
        // cloud id.
        ImMessageEventHub.a().a(sent);
        callback.a(sent);
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.a(ImException.a(error));
    }
}
