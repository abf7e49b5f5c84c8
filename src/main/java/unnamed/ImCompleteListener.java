package unnamed;

import com.alibaba.android.ark.AIMCompleteListener;
import com.alibaba.android.ark.AIMError;

/**
 * Hands the IM cloud's answer to a call that returns nothing on to the app's callback; a names the call in
 * the failure text.
 */
public class ImCompleteListener implements AIMCompleteListener {

    /**
     * Optional; null leaves the cloud's reason unprefixed.
     */
    public String a;
    private final ImCallback callback;

    public ImCompleteListener(ImCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        // The callback may be null when the caller does not wait for the answer.
        if (callback != null) {
            callback.a();
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        ImException e = ImException.a(error);
        if (a != null) {
            // Keeps the code and prefixes the reason, e.g. "setDraft: timeout".
            e = new ImException(e.a, a + ": " + e.getMessage());
        }
        if (callback != null) {
            callback.a(e);
        } else {
            ImLog.b("IMConversation", e.toString());
        }
    }
}
