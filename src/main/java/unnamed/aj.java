package unnamed;

import com.alibaba.android.ark.AIMError;

/**
 * An IM call's failure: a code (a) and its reason. -2 bad input, -4 not logged in; others come from the IM cloud.
 */
public class aj extends Exception {

    public final int a;

    public aj(int code, String message) {
        super(message);
        a = code;
    }

    static aj a(AIMError error) {
        return error == null ? new aj(-1, "unknown error") : new aj(error.code, error.reason);
    }

    @Override
    public String toString() {
        return "aj{code=" + a + ", message=" + getMessage() + "}";
    }
}
