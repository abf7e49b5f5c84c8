package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgSendListener;

/** Answer of sending a message: notes the message's cloud id under its local id (for recall). */
public class ci implements AIMMsgSendListener {

    private final db callback;

    public ci(db callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(AIMMessage message) {
        cv sent = new cv(message);
        ch.a().a(sent);
        callback.a(sent);
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.a(ImException.a(error));
    }
}
