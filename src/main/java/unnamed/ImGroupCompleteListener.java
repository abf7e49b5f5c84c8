package unnamed;

import com.alibaba.android.ark.AIMCompleteListener;
import com.alibaba.android.ark.AIMError;

/** Answer of a group call that hands no group back (dismiss, leave, title, icon, remove members). */
public class ImGroupCompleteListener implements AIMCompleteListener {

    private final ImGroupCallback callback;

    public ImGroupCompleteListener(ImGroupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        // The cast picks this overload; a bare null would be ambiguous with a(ImException).
        callback.a((ImConversation) null);
    }

    @Override
    public void OnFailure(AIMError error) {
        callback.a(ImException.a(error));
    }
}
