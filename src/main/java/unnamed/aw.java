package unnamed;

import com.alibaba.android.ark.AIMCompleteListener;
import com.alibaba.android.ark.AIMError;

/**
 * Hands the IM cloud's answer to a call that returns nothing on to the app's callback; a names the call in
 * the failure text.
 */
public class aw implements AIMCompleteListener {

    public String a;
    private final bn callback;

    public aw(bn callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        if (callback != null) {
            callback.a();
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        aj e = aj.a(error);
        if (a != null) {
            e = new aj(e.a, a + ": " + e.getMessage());
        }
        if (callback != null) {
            callback.a(e);
        } else {
            dl.b("IMConversation", e.toString());
        }
    }
}
